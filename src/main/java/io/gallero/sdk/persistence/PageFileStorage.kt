/*
 * Maps a page id and an image type to a JPEG path under filesDir/pages. add is the only writer: it
 * stores just the ORIGINAL image under a fresh random UUID id. getImageURI only builds a file: Uri
 * and never checks whether the file exists.
 */
package io.gallero.sdk.persistence

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Keeps each page's images in a folder of its own: `pages/<pageId>/original.jpg`, and
 * `document.jpg` for the processed image.
 */
class PageFileStorage(context: Context) {

    enum class PageFileType {
        ORIGINAL,
        DOCUMENT
    }

    private val pagesDir = File(context.filesDir, "pages")

    /**
     * Stores the bitmap as the original image of a new page and returns the new page's id.
     */
    @Throws(IOException::class)
    fun add(bitmap: Bitmap): String {
        val pageId = UUID.randomUUID().toString()
        val file = imageFile(pageId, PageFileType.ORIGINAL)
        file.parentFile!!.mkdirs()
        // The image is written as JPEG at quality 100, and use closes the stream even if compress
        // throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return pageId
    }

    fun getImageURI(pageId: String, type: PageFileType): Uri = Uri.fromFile(imageFile(pageId, type))

    private fun imageFile(pageId: String, type: PageFileType) =
        File(File(pagesDir, pageId), type.name.lowercase() + ".jpg")
}

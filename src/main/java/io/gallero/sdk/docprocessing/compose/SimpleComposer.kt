/*
 * Builds a minimal PDF 1.4 file by hand in memory, then writes it into the document's folder.
 * Object numbering is fixed: 1 is the catalog, 2 is the page tree, and each image takes three
 * consecutive objects (page, content stream, image XObject) starting at 3. PdfWriter numbers
 * objects purely by call order, so the addObject and addStream calls must stay in exactly this
 * sequence or the references point at the wrong objects.
 */
package io.gallero.sdk.docprocessing.compose

import android.graphics.BitmapFactory

import io.gallero.sdk.entity.Document
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * Writes a document's PDF from its page images alone, without text: each page's JPEG image, the
 * processed DOCUMENT one before the ORIGINAL, fills one page of the image's size. Pages without an
 * image are left out.
 */
class SimpleComposer(private val documentStoreStrategy: DocumentStoreStrategy, private val pageFileStorage: PageFileStorage) {

    /**
     * An image that cannot be read throws before anything is saved, because the file is written
     * only at the very end.
     */
    @Throws(IOException::class)
    fun composeDocument(document: Document, pages: List<Page>) {
        // Each page tries DOCUMENT before ORIGINAL, and mapNotNull drops a page with neither. The
        // PDF can therefore have fewer pages than the list: three pages with one missing give two
        // PDF pages.
        val images = pages.mapNotNull { page ->
            listOf(PageFileStorage.PageFileType.DOCUMENT, PageFileStorage.PageFileType.ORIGINAL)
                .map { File(pageFileStorage.getImageURI(page.pageId, it).path!!) }
                .firstOrNull { it.exists() }
        }
        val pdf = PdfWriter()
        pdf.addObject("<< /Type /Catalog /Pages 2 0 R >>")
        // Page objects are numbered 3, 6, 9 and so on; two images give "3 0 R 6 0 R". With no
        // images, Kids is empty and Count is 0.
        val kids = images.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }
        pdf.addObject("<< /Type /Pages /Kids [$kids] /Count ${images.size} >>")
        images.forEachIndexed { index, image ->
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Only the header is decoded here, to get the pixel size without loading the pixels.
            BitmapFactory.decodeFile(image.path, bounds)
            val width = bounds.outWidth
            val height = bounds.outHeight
            val pageObject = 3 + 3 * index
            // MediaBox takes the pixel size as points, so one pixel is one PDF unit. pageObject+1
            // is the content stream and pageObject+2 is the image.
            pdf.addObject("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] " +
                    "/Resources << /XObject << /Im0 ${pageObject + 2} 0 R >> >> /Contents ${pageObject + 1} 0 R >>")
            // This matrix stretches the unit image square over the whole page; a 1000×200 image
            // gives "1000 0 0 200 0 0 cm".
            pdf.addStream("", "q $width 0 0 $height 0 0 cm /Im0 Do Q".toByteArray())
            // The file bytes are embedded unchanged under DCTDecode as 8-bit RGB, which expects
            // JPEG data; PageFileStorage.add writes JPEG.
            pdf.addStream("/Type /XObject /Subtype /Image /Width $width /Height $height /ColorSpace /DeviceRGB " +
                    "/BitsPerComponent 8 /Filter /DCTDecode", image.readBytes())
        }
        // getDocumentFile only builds a path, so the folder must be created before writing.
        documentStoreStrategy.getDocumentDir(document.id).mkdirs()
        documentStoreStrategy.getDocumentFile(document.id, document.name).writeBytes(pdf.finish())
    }

    /**
     * Numbers the objects from 1 in the order they are added and keeps their offsets for the xref table.
     */
    private class PdfWriter {

        private val out = ByteArrayOutputStream()
        /**
         * Entry i holds the byte offset where object i+1 begins, in the order the xref table lists
         * them.
         */
        private val offsets = mutableListOf<Int>()

        init {
            write("%PDF-1.4\n")
        }

        /**
         * US-ASCII gives one byte per character, which keeps out.size() a true byte offset.
         */
        private fun write(text: String) = out.write(text.toByteArray(Charsets.US_ASCII))

        fun addObject(body: String) {
            offsets += out.size()
            write("${offsets.size} 0 obj\n$body\nendobj\n")
        }

        fun addStream(dictionary: String, data: ByteArray) {
            offsets += out.size()
            // Length is the raw data size, which matches exactly the bytes written between stream
            // and endstream.
            write("${offsets.size} 0 obj\n<< $dictionary /Length ${data.size} >>\nstream\n")
            out.write(data)
            write("\nendstream\nendobj\n")
        }

        fun finish(): ByteArray {
            // The xref table starts where the body ends, and startxref must name this offset.
            val xref = out.size()
            // Entry 0 is the free-list head every xref table starts with, so Size is the object
            // count plus one.
            write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
            // Each entry is exactly 20 bytes; an offset of 15 becomes "0000000015 00000 n "
            // followed by a newline.
            offsets.forEach { write(it.toString().padStart(10, '0') + " 00000 n \n") }
            write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            return out.toByteArray()
        }
    }
}

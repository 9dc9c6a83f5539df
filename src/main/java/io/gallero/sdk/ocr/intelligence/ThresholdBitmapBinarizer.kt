/*
 * Turns each pixel black or white by an integer luma compared against 128. The output is always a
 * new ARGB_8888 bitmap, and the source is recycled only when recycle is true.
 */
package io.gallero.sdk.ocr.intelligence

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Makes a black-and-white copy of a bitmap: pixels darker than mid-grey become black, the rest white.
 */
internal class ThresholdBitmapBinarizer : OcrPdfRenderer.BitmapBinarizer {

    override fun binarizeBitmap(bitmap: Bitmap, recycle: Boolean): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val pixel = pixels[i]
            // The weights sum to 1000, so luma stays within 0..255 and alpha is ignored. Light
            // grey 204 stays 204 and turns white, mid-grey 128 is not below the threshold and
            // turns white, and 100 turns black.
            val luma = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000
            pixels[i] = if (luma < THRESHOLD) Color.BLACK else Color.WHITE
        }
        val binarized = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        // Recycling comes after createBitmap, which is built from the copied pixel array rather
        // than from the source.
        if (recycle) {
            bitmap.recycle()
        }
        return binarized
    }

    private companion object {

        const val THRESHOLD = 128
    }
}

/*
 * StubTextOrientationScanner, with or without a SapManager, must answer
 * TEXT_ORIENTATION_NOTRECOGNIZED for a blank 40×30 bitmap and for its JPEG bytes.
 */
package io.gallero.sdk.textorientation

import android.graphics.Bitmap

import io.gallero.sap.SapManager
import io.gallero.textorientation.model.TextOrientation

import java.io.ByteArrayOutputStream

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StubTextOrientationScannerTest {

    @Test
    fun bitmapAndJpegAreNotRecognized() {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // The JPEG is encoded from the same bitmap, and its 40×30 size is passed alongside.
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        for (scanner in listOf(StubTextOrientationScanner(SapManager()), StubTextOrientationScanner(null))) {
            assertEquals(TextOrientation.TEXT_ORIENTATION_NOTRECOGNIZED, scanner.recognizeBitmap(bitmap, 0.5f))
            assertEquals(TextOrientation.TEXT_ORIENTATION_NOTRECOGNIZED, scanner.recognizeJPEG(jpeg, 40, 30, 0.5f))
        }
    }
}

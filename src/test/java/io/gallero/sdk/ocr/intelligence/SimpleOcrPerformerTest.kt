/*
 * Runs the private performOcr of the performer that withoutPDF builds, on pages of light-grey
 * text. With binarization off, each page gives one paragraph, one line and its words, with
 * positive pixel boxes, relative boxes inside the page and confidence above 50. With default
 * settings the binarizer turns the grey text white and nothing is read. The last test exercises
 * ThresholdBitmapBinarizer on its own.
 */
package io.gallero.sdk.ocr.intelligence

import android.graphics.Color

import io.gallero.sdk.callPrivate
import io.gallero.sdk.createRecognizer
import io.gallero.sdk.entity.Language
import io.gallero.sdk.field
import io.gallero.sdk.installEnglish
import io.gallero.sdk.ocr.process.OcrResult
import io.gallero.sdk.ocr.process.OcrResultBlock
import io.gallero.sdk.ocr.process.TextRecognition
import io.gallero.sdk.ocr.process.TextRecognizer
import io.gallero.sdk.printedPage
import io.gallero.sdk.storePages

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Behind the licence gate: what SimpleOcrPerformer.recognize() runs once the licence passes, built by
 * the start.
 */
@RunWith(RobolectricTestRunner::class)
class SimpleOcrPerformerTest {

    private fun recognize(settings: OcrSettings, vararg texts: String?): OcrResult {
        val recognizer = createRecognizer(settings)
        installEnglish(recognizer)
        // Light grey text means the binarize setting alone decides whether any text survives.
        val pages = storePages(recognizer, texts.toList(), Color.LTGRAY)
        val languages = setOf(Language.ENG)
        val performer = recognizer.field<TextRecognition>("textRecognition").withoutPDF(pages, languages)
            .field<SimpleOcrPerformer>("performer")
        // performOcr gets the same pages and languages that were given to withoutPDF.
        return performer.callPrivate("performOcr", pages, languages) as OcrResult
    }

    private fun assertPage(page: OcrResult.OCRPage, vararg words: String) {
        assertEquals(words.joinToString(" "), page.detectedText.trim())
        assertEquals(words.toList(), page.words.map { it.text })
        assertEquals(listOf(OcrResultBlock.OcrResultBlockType.PARAGRAPH), page.paragraphs.map { it.blockType })
        assertEquals(words.joinToString(" "), page.lines.single().text!!.trim())
        for (block in page.paragraphs + page.lines + page.words) {
            assertTrue(block.rectangle.width() > 0 && block.rectangle.height() > 0)
            // Text drawn from x=40 on a 1000-wide page keeps every box clear of both side edges.
            assertTrue(block.relativeRectangle.left > 0f && block.relativeRectangle.right < 1f)
            assertTrue(block.confidence > 50f)
        }
    }

    @Test
    fun pagesWithPrintedWordsGiveOnePageEachAndPagesWithoutImageAreSkipped() {
        val result = recognize(OcrSettings.Builder().binarizeImage(false).build(), "Gallero reads words", null, "Second page here")
        // Three texts with one null give two result pages, because the page without an image is
        // skipped.
        assertEquals(2, result.ocrPages.size)
        assertPage(result.ocrPages[0], "Gallero", "reads", "words")
        assertPage(result.ocrPages[1], "Second", "page", "here")
    }

    @Test
    fun binarizationTurnsLightGreyTextWhite() {
        // Light grey is above the binarizer's threshold, so only the unbinarized file still shows it.
        assertEquals("", recognize(OcrSettings.Builder().build(), "Gallero").ocrPages.single().detectedText.trim())
    }

    @Test
    fun binarizerMakesBlackAndWhiteCopyAndRecyclesWhenAsked() {
        val source = printedPage("Gallero")
        val binarizer = ThresholdBitmapBinarizer()
        val copy = binarizer.binarizeBitmap(source, false)
        val pixels = IntArray(copy.width * copy.height).also { copy.getPixels(it, 0, copy.width, 0, 0, copy.width, copy.height) }
        // Anti-aliased edges produce grey pixels, and all of them must map to just black or white.
        assertEquals(setOf(Color.BLACK, Color.WHITE), pixels.toSet())
        // With recycle false the source stays usable; the next call, with true, recycles it.
        assertTrue(!source.isRecycled)
        binarizer.binarizeBitmap(source, true)
        assertTrue(source.isRecycled)
    }
}

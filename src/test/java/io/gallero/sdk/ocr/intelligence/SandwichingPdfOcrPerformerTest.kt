/*
 * Calls the performer's private runOcr and the renderer's page iterator directly. Each test gets a
 * recognizer with English installed and a Document from its private createDocument. runOcr must
 * produce a two-page searchable PDF at documents/<id>/<id>.pdf with text, word, line and paragraph
 * results for each page. The temporary gallero_ page images must be gone once the run or the
 * iterator is done.
 */
package io.gallero.sdk.ocr.intelligence

import io.gallero.sdk.callPrivate
import io.gallero.sdk.context
import io.gallero.sdk.createRecognizer
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.entity.OcrStatus
import io.gallero.sdk.field
import io.gallero.sdk.installEnglish
import io.gallero.sdk.ocr.process.OcrResult
import io.gallero.sdk.ocr.process.TextRecognition
import io.gallero.sdk.storePages

import java.io.File

import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Behind the licence gate: what SandwichingPdfOcrPerformer.recognize() runs once the licence passes,
 * with the parts that the start builds.
 */
@RunWith(RobolectricTestRunner::class)
class SandwichingPdfOcrPerformerTest {

    private val recognizer = createRecognizer().also { installEnglish(it) }
    private val textRecognition = recognizer.field<TextRecognition>("textRecognition")
    private val english = setOf(Language.ENG)
    /**
     * createDocument names the document <id>.pdf and sets it PENDING, which the first test checks.
     */
    private val document = recognizer.callPrivate("createDocument") as Document

    private fun pages(vararg texts: String?) = storePages(recognizer, texts.toList())

    /**
     * Fails on a wrong page count before any text is extracted.
     */
    private fun pdfText(file: File, pageCount: Int) = Loader.loadPDF(file).use {
        assertEquals(pageCount, it.numberOfPages)
        PDFTextStripper().getText(it)
    }

    /**
     * Counts gallero_ files in externalCacheDir, or in the JVM temp folder when that is null. The
     * !! fails if the folder does not exist.
     */
    private fun temporaryPageImages() = (context.externalCacheDir ?: File(System.getProperty("java.io.tmpdir")))
        .listFiles { file -> file.name.startsWith("gallero_") }!!.size

    @Test
    fun pagesGiveSearchablePdfAndOnePageEach() {
        assertEquals(document.id + ".pdf", document.name)
        assertEquals(OcrStatus.PENDING, document.ocrStatus)
        val pages = pages("Gallero reads words", "Second page here")
        // The recognizer from withPDF keeps its performer in a private field, which is read here
        // by reflection.
        val performer = textRecognition.withPDF(document, pages, english).field<SandwichingPdfOcrPerformer>("performer")
        val result = performer.callPrivate("runOcr", document, pages, english) as OcrResult

        assertEquals(document, result.document)
        assertEquals(File(context.filesDir, "documents/${document.id}/${document.id}.pdf"), result.documentFile)
        assertEquals(listOf("Gallero reads words", "Second page here"), result.ocrPages.map { it.detectedText.trim() })
        // Words split on spaces, and each page is one line and one paragraph.
        assertEquals(listOf("Second", "page", "here"), result.ocrPages[1].words.map { it.text })
        assertEquals(1, result.ocrPages[1].lines.size)
        assertEquals(1, result.ocrPages[1].paragraphs.size)
        val text = pdfText(result.documentFile!!, 2)
        assertTrue(text, text.contains("Gallero reads words") && text.contains("Second page here"))
        assertEquals(0, temporaryPageImages())
    }

    @Test
    fun iteratorNamesThePageJustRenderedAndSkipsPagesWithoutImage() {
        val pages = pages("Gallero", null, "Second")
        val iterator = textRecognition.field<OcrPdfRenderer>("pdfRenderer")
            .startRender(document, pages.toTypedArray(), english, OcrSettings.Builder().build())
        // Before the first renderNextPage, the position is -1 and the page is null.
        assertEquals(-1, iterator.getLastProcessedPosition())
        assertNull(iterator.getLastProcessedPage())
        val texts = mutableListOf<String>()
        while (iterator.renderNextPage()) {
            // The position counts every page, the one without an image included, so it indexes the
            // input list.
            assertEquals(pages[texts.size], iterator.getLastProcessedPage())
            assertEquals(texts.size, iterator.getLastProcessedPosition())
            texts += iterator.getDetectedText().trim()
        }
        // The page without an image still takes a turn, but it yields empty text.
        assertEquals(listOf("Gallero", "", "Second"), texts)
        // One temporary image per rendered page stays on disk until recycle.
        assertEquals(2, temporaryPageImages())
        iterator.recycle()
        assertEquals(0, temporaryPageImages())
    }

    @Test
    fun simpleComposerWritesPdfOfPageImagesWithoutText() {
        // Three pages with one missing image must give a two-page PDF.
        textRecognition.field<SimpleComposer>("simpleComposer").composeDocument(document, pages("Gallero", null, "Second"))
        val text = pdfText(File(context.filesDir, "documents/${document.id}/${document.name}"), 2)
        // Only images are written, so no text can be extracted.
        assertEquals("", text.trim())
    }
}

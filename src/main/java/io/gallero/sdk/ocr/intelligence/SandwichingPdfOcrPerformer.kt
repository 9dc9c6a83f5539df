/*
 * Runs OCR over a document's pages through a PDF renderer and writes the joined page text back
 * onto the document. recognize first checks the OCR license and then requires a non-empty language
 * set. It then goes through runOcr, startOcr and renderPages, which pull pages from the renderer
 * one by one into an OcrResult holding the document's stored file. On an IOException the document
 * is passed to the SimpleComposer with the same pages instead, and the returned result stays
 * empty.
 */
package io.gallero.sdk.ocr.intelligence

import android.os.SystemClock
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.entity.OcrStatus
import io.gallero.sdk.ocr.process.OcrPerformer
import io.gallero.sdk.ocr.process.OcrResult
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.util.log.LoggerProvider
import java.io.IOException

/**
 * Performs OCR for documents with given PDF content.
 * You can initialize the class by calling the constructor
 * and calling [SandwichingPdfOcrPerformer.recognize] method afterwards.
 * The [recognize] method blocks the execution until OCR is done. It is therefore recommended to execute it on a background thread.
 */
class SandwichingPdfOcrPerformer(
    private val sapManager: SapManager,
    private val pdfRenderer: OcrPdfRenderer,
    private val languages: Set<Language>?,
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val simpleComposer: SimpleComposer,
    private val ocrSettings: OcrSettings,
    private val document: Document,
    private val pages: List<Page>,
) : OcrPerformer {

    private val logger = LoggerProvider.getLogger()

    /**
     * Changes the Document passed in, so every holder of that instance sees the DONE status and
     * the new text.
     */
    private fun applyOcrText(document: Document, detectedText: String) {
        document.ocrStatus = OcrStatus.DONE
        document.ocrText = detectedText
        logDocumentLanguage(document)
    }

    /**
     * Logs only when the document already has a language; otherwise nothing is logged.
     */
    private fun logDocumentLanguage(document: Document) {
        document.language?.apply {
            logger.d("OCR", "Document language assigned: ${document.language?.ocrBlobLanguageTag}")
        }
    }

    private fun runOcr(
        document: Document,
        pages: List<Page>,
        availableLanguages: Set<Language>,
    ): OcrResult {
        return startOcr(document, pages, availableLanguages)
    }

    private fun startOcr(
        document: Document,
        pages: List<Page>,
        availableLanguages: Set<Language>,
    ): OcrResult {
        logger.d("OCR", "Starting OCR with languages: $availableLanguages")
        return renderPages(document, pages, availableLanguages)
    }

    private fun renderPages(
        document: Document,
        pages: List<Page>,
        availableLanguages: Set<Language>,
    ): OcrResult {
        // The renderer receives all pages at once, together with the languages and settings, and
        // must be recycled once it has started.
        val renderer = pdfRenderer.startRender(
            document,
            pages.toTypedArray(),
            availableLanguages,
            ocrSettings
        )
        try {
            val ocrPages = ArrayList<OcrResult.OCRPage>(pages.size)
            // renderNextPage returns false when no page is left; each true pass reads the text,
            // paragraphs, lines and words of the page just rendered.
            while (renderer.renderNextPage()) {
                logger.d("OCR", "Page rendered: ${renderer.getDetectedText()}")
                ocrPages.add(
                    OcrResult.OCRPage(
                        renderer.getDetectedText(),
                        renderer.getDetectedParagraphs(),
                        renderer.getDetectedLines(),
                        renderer.getDetectedWords()
                    )
                )
            }
            val documentFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
            return OcrResult(document, documentFile, ocrPages)
        } finally {
            // Runs even when rendering or the file lookup throws, so the renderer is released on
            // every path out of this method.
            renderer.recycle()
        }
    }

    private fun logElapsedTime(ocrStartedMillis: Long) {
        // Dividing by 1000f keeps the fraction, so 2500 ms is logged as 2.5 sec.
        val elapsedTimeMillis = SystemClock.elapsedRealtime() - ocrStartedMillis
        logger.d("OCR", "Ocr total: ${elapsedTimeMillis / 1000f} sec")
    }

    @Throws(IOException::class)
    override fun recognize(): OcrResult {
        // Stays this empty result when the license check fails or an IOException is caught,
        // because the reassignment below only happens after runOcr returns.
        var ocrResult = OcrResult(null, null, listOf())
        if (!sapManager.checkLicenseStatus(SdkFeature.OCR)) {
            return ocrResult
        }

        val ocrStartedMillis = SystemClock.elapsedRealtime()
        try {
            if (languages == null || languages.isEmpty()) {
                logger.d("OCR", "OCR languages blobs are not available - abort OCR")
                throw IOException("OCR languages blobs are not available")
            }
            ocrResult = runOcr(this.document, this.pages, this.languages)
            /* update ocr text of the document */
            val ocrText = buildString { ocrResult.ocrPages.forEach { (detectedText) -> append(detectedText) } }
            applyOcrText(document, ocrText)
        } catch (e: IOException) {
            logger.logException(e)
            // This path composes the document from its pages without OCR text, and ocrStatus and
            // ocrText are left as they were.
            simpleComposer.composeDocument(document, pages)
        }
        logElapsedTime(ocrStartedMillis)
        return ocrResult
    }
}

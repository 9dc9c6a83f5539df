/*
 * Builds recognizers. withPDF wraps a SandwichingPdfOcrPerformer bound to the given document,
 * pages and languages, and withoutPDF wraps a SimpleOcrPerformer for pages alone. Both pass on
 * collaborators held from the constructor, and each call creates a new performer.
 */
package io.gallero.sdk.ocr.intelligence

import io.gallero.sap.SapManager
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.ocr.process.TextRecognition
import io.gallero.sdk.ocr.process.TextRecognizer
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage

class TextRecognizerFactory (
    private val sapManager: SapManager,
    private val pdfRenderer: OcrPdfRenderer,
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val simpleComposer: SimpleComposer,
    private val blobStoreStrategy: BlobStoreStrategy,
    private val pageFileStorage: PageFileStorage,
    private val ocrSettings: OcrSettings,
    private val bitmapBinarizer: OcrPdfRenderer.BitmapBinarizer,
) : TextRecognition {

    /**
     * Only this path gets the PDF renderer, the document store and the composer; the blob store,
     * the page storage and the binarizer go only to withoutPDF.
     */
    override fun withPDF(
        document: Document,
        pages: List<Page>,
        languages: Set<Language>,
    ): TextRecognizer = TextRecognizer(
        SandwichingPdfOcrPerformer(
            sapManager,
            pdfRenderer,
            languages,
            documentStoreStrategy,
            simpleComposer,
            ocrSettings,
            document,
            pages
        )
    )

    /**
     * Each call yields a separate performer holding its own page list and language set.
     */
    override fun withoutPDF(
        pages: List<Page>,
        languages: Set<Language>,
    ): TextRecognizer = TextRecognizer(
        SimpleOcrPerformer(
            sapManager,
            languages,
            blobStoreStrategy,
            pageFileStorage,
            ocrSettings,
            bitmapBinarizer,
            pages,
        )
    )
}

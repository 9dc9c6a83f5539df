/*
 * Builds the OCR object graph from one Context. Each call to createOpticalCharacterRecognizer
 * makes fresh storage helpers, a threshold binarizer, a PDF renderer and a TextRecognizerFactory,
 * then hands them to GalleroOpticalCharacterRecognizer. The same DocumentStoreStrategy,
 * PageFileStorage, BlobStoreStrategy and binarizer instances are passed to the renderer, the
 * composer, the factory and the recognizer. Because every helper derives its folders from
 * context.filesDir, they all resolve the same files on disk.
 */
package io.gallero.sdk

import android.content.Context

import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.ocr.GalleroOpticalCharacterRecognizer
import io.gallero.sdk.ocr.OpticalCharacterRecognizer
import io.gallero.sdk.ocr.intelligence.OcrPdfRenderer
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.ocr.intelligence.TextRecognizerFactory
import io.gallero.sdk.ocr.intelligence.ThresholdBitmapBinarizer
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.PageFileStorage

/**
 * The start of the OCR module: creates the recognizer and the parts it works through.
 */
class GalleroSdk(private val context: Context) {

    /**
     * Nothing is cached between calls, so each call yields a new graph. Two recognizers made this
     * way still see the same pages, documents and language data, because the paths come only from
     * filesDir.
     */
    fun createOpticalCharacterRecognizer(ocrSettings: OcrSettings = OcrSettings.Builder().build()): OpticalCharacterRecognizer {
        val sapManager = SapManager()
        val blobStoreStrategy = BlobStoreStrategy(context)
        val documentStoreStrategy = DocumentStoreStrategy(context)
        val pageFileStorage = PageFileStorage(context)
        // This single binarizer instance is handed to both the renderer and the factory.
        val bitmapBinarizer = ThresholdBitmapBinarizer()
        val pdfRenderer = OcrPdfRenderer(context, documentStoreStrategy, pageFileStorage, blobStoreStrategy, bitmapBinarizer)
        val textRecognition = TextRecognizerFactory(
            sapManager,
            pdfRenderer,
            documentStoreStrategy,
            SimpleComposer(documentStoreStrategy, pageFileStorage),
            blobStoreStrategy,
            pageFileStorage,
            ocrSettings,
            bitmapBinarizer,
        )
        // The BlobManager is built on the same BlobStoreStrategy the factory got, so language
        // lookup and recognition agree on the data folder.
        return GalleroOpticalCharacterRecognizer(context, textRecognition, BlobManager(blobStoreStrategy), pageFileStorage)
    }
}

/*
 * Runs Tesseract over a document's pages one at a time, writing a searchable PDF and collecting
 * text, paragraphs, lines and words with boxes for the page just processed. startRender builds a
 * PdfRenderIterator, whose construction creates the document directory, a TessBaseAPI loaded with
 * the joined language codes, and a TessPdfRenderer aimed at the document file path. Each
 * renderNextPage call clears the previous page's results, begins the PDF on the first call, adds
 * one page and ends the PDF after the last page. Callers read results between calls and must call
 * recycle to delete temp JPEGs and release the native objects.
 */
package io.gallero.sdk.ocr.intelligence

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils

import com.googlecode.leptonica.android.Pix
import com.googlecode.leptonica.android.ReadFile
import com.googlecode.tesseract.android.ResultIterator
import com.googlecode.tesseract.android.TessBaseAPI
import com.googlecode.tesseract.android.TessPdfRenderer

import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.ocr.process.OcrResultBlock
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils
import org.apache.commons.io.IOUtils

class OcrPdfRenderer(private val context: Context,
                              private val documentStoreStrategy: DocumentStoreStrategy,
                              private val pageFileStorage: PageFileStorage,
                              private val blobStoreStrategy: BlobStoreStrategy,
                              private val bitmapBinarizer: BitmapBinarizer) {

    /**
     * processPage passes false for recycle and recycles the returned bitmap itself after
     * converting it to a Pix.
     */
    interface BitmapBinarizer {
        fun binarizeBitmap(bitmap: Bitmap, recycle: Boolean): Bitmap
    }

    /**
     * The engine and PDF renderer are set up here, when the iterator is constructed, before any
     * page is rendered.
     */
    @Throws(IOException::class)
    fun startRender(document: Document, pages: Array<Page>, languages: Collection<Language>, ocrSettings: OcrSettings): RenderIterator = PdfRenderIterator(document, pages, languages, ocrSettings)

    interface RenderIterator {

        /**
         * Renders pdf page on iterator position
         *
         * @return if successfully rendered
         */
        @Throws(IOException::class)
        fun renderNextPage(): Boolean

        /**
         * @return detected text of last rendered page
         */
        fun getDetectedText(): String

        /**
         * @return list of detected paragraphs
         */
        fun getDetectedParagraphs(): List<OcrResultBlock>

        /**
         * @return list of detected lines
         */
        fun getDetectedLines(): List<OcrResultBlock>

        /**
         * @return list of detected words
         */
        fun getDetectedWords(): List<OcrResultBlock>

        /**
         * @return last processed page
         */
        fun getLastProcessedPage(): Page?

        /**
         * @return position of last processed index
         */
        fun getLastProcessedPosition(): Int

        /**
         * Must be called to free resources used by iterator
         */
        fun recycle()
    }

    inner class PdfRenderIterator(
            document: Document,
            private val pages: Array<Page>,
            languages: Collection<Language>,
            private val ocrSettings: OcrSettings
    ) : RenderIterator {

        private val tessBaseAPI: TessBaseAPI
        private val tessPdfRenderer: TessPdfRenderer
        /**
         * Results for the current page only; reset swaps in new lists, so a list obtained from a
         * getter keeps its page's blocks after the next renderNextPage.
         */
        private var paragraphs: MutableList<OcrResultBlock> = mutableListOf()
        private var lines: MutableList<OcrResultBlock> = mutableListOf()
        private var words: MutableList<OcrResultBlock> = mutableListOf()
        /**
         * Temp JPEGs whose paths are handed to addPageToDocument; they are deleted only in
         * recycle.
         */
        private val rotatedPageFiles = ArrayList<File>()
        /**
         * Index of the next page to render; a value of 0 also marks that beginDocument has not yet
         * run.
         */
        private var pageIndex: Int = 0
        var detectedTextBuilder = StringBuilder()

        init {
            documentStoreStrategy.getDocumentDir(document.id).mkdirs()
            val docFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
            tessBaseAPI = createTessBaseAPI(Language.languageCodes(languages))
            // The renderer gets the document file path without its extension, so ".../abc.pdf"
            // becomes ".../abc".
            tessPdfRenderer = TessPdfRenderer(tessBaseAPI, FilenameUtils.removeExtension(docFile.path))
        }

        @Throws(IOException::class)
        private fun createTessBaseAPI(languageCodes: List<String>): TessBaseAPI {
            val tessBaseAPI = TessBaseAPI()
            val dataPath = blobStoreStrategy.ocrDataDirectory.toString()
            // Codes are joined with "+", so [a, b] becomes "a+b" and both are loaded into one
            // engine.
            tessBaseAPI.init(dataPath, TextUtils.join("+", languageCodes))
            // Mode 1 is Tesseract's automatic page segmentation with orientation and script
            // detection.
            tessBaseAPI.setPageSegMode(1)
            return tessBaseAPI
        }

        private fun reset() {
            detectedTextBuilder = StringBuilder()
            paragraphs = mutableListOf()
            lines = mutableListOf()
            words = mutableListOf()
        }

        @Throws(IOException::class)
        private fun processPage(tessBaseAPI: TessBaseAPI,
                                tessPdfRenderer: TessPdfRenderer,
                                page: Page,
                                detectedTextBuilder: StringBuilder) {

            // Prefers the DOCUMENT image and falls back to ORIGINAL; if neither file exists the
            // page is skipped, adding nothing to the PDF or results while renderNextPage still
            // advances and returns true.
            val processed = File(pageFileStorage.getImageURI(page.pageId, PageFileStorage.PageFileType.DOCUMENT).path)
            val pageFile = File(pageFileStorage.getImageURI(page.pageId, PageFileStorage.PageFileType.ORIGINAL).path)

            val workFile = if (processed.exists()) processed else pageFile

            if (!workFile.exists()) {
                return
            }

            val bitmap = BitmapFactory.decodeFile(workFile.path)

            val pixImage: Pix

            // With binarization on, recognition runs on the binarized copy, while the image
            // written into the PDF is saved from the unbinarized bitmap.
            if (ocrSettings.getBinarizeImage()) {
                val binarizedBitmap = bitmapBinarizer.binarizeBitmap(bitmap, false)
                pixImage = ReadFile.readBitmap(binarizedBitmap)
                binarizedBitmap.recycle()
            } else {
                pixImage = ReadFile.readBitmap(bitmap)
            }

            // Recognizes the pix and places the saved JPEG as the page image in the PDF;
            // getUTF8Text and the result iterators below then read this page's recognition.
            tessBaseAPI.addPageToDocument(pixImage, saveRotatedPage(page, bitmap).path, tessPdfRenderer)
            detectedTextBuilder.append(tessBaseAPI.getUTF8Text())

            paragraphs.addAll(collectBlocks(tessBaseAPI, TessBaseAPI.PageIteratorLevel.RIL_PARA, OcrResultBlock.OcrResultBlockType.PARAGRAPH))
            lines.addAll(collectBlocks(tessBaseAPI, TessBaseAPI.PageIteratorLevel.RIL_TEXTLINE, OcrResultBlock.OcrResultBlockType.LINE))
            words.addAll(collectBlocks(tessBaseAPI, TessBaseAPI.PageIteratorLevel.RIL_WORD, OcrResultBlock.OcrResultBlockType.WORD))

            pixImage.recycle()
            bitmap.recycle()
        }

        /**
         * Takes one block at the iterator's start, then one more for each successful next at the
         * given level, so a page with no text still yields one block. The native iterator and
         * thresholded image are freed before returning.
         */
        private fun collectBlocks(tessBaseAPI: TessBaseAPI, pageIteratorLevel: Int, blockType: OcrResultBlock.OcrResultBlockType): List<OcrResultBlock> {
            val list = mutableListOf<OcrResultBlock>()
            val thresholdedImage = tessBaseAPI.getThresholdedImage()
            val resultIterator = tessBaseAPI.getResultIterator()
            resultIterator.begin()
            list += createBlock(resultIterator, pageIteratorLevel, thresholdedImage, blockType)
            while (resultIterator.next(pageIteratorLevel)) {
                list += createBlock(resultIterator, pageIteratorLevel, thresholdedImage, blockType)
            }
            resultIterator.delete()
            thresholdedImage?.recycle()
            return list
        }

        /**
         * rectAbsolute holds the pixel box, and rectNormalised divides it by the thresholded image
         * size: box (50, 100, 150, 200) on a 1000 x 2000 image gives (0.05, 0.05, 0.15, 0.1). A
         * box array not of length 4 leaves both rects empty, and null text becomes "".
         */
        private fun createBlock(resultIterator: ResultIterator, pageIteratorLevel: Int, thresholdedImage: Pix?, blockType: OcrResultBlock.OcrResultBlockType): OcrResultBlock {
            var text = resultIterator.getUTF8Text(pageIteratorLevel)
            val boxCoordinates = resultIterator.getBoundingBox(pageIteratorLevel)
            var rectAbsolute = Rect()
            var rectNormalised = RectF()
            if (boxCoordinates.size == 4) {
                rectAbsolute = Rect(boxCoordinates[0], boxCoordinates[1], boxCoordinates[2], boxCoordinates[3])
                // Without a thresholded image, rectNormalised stays empty while rectAbsolute still
                // holds the raw box.
                if (thresholdedImage != null)
                    rectNormalised = RectF(boxCoordinates[0].toFloat() / thresholdedImage.getWidth(),
                            boxCoordinates[1].toFloat() / thresholdedImage.getHeight(),
                            boxCoordinates[2].toFloat() / thresholdedImage.getWidth(),
                            boxCoordinates[3].toFloat() / thresholdedImage.getHeight())
            }

            if (text == null) text = ""

            return OcrResultBlock(
                    text,
                    rectNormalised,
                    rectAbsolute,
                    resultIterator.confidence(pageIteratorLevel),
                    blockType
            )
        }

        @Throws(IOException::class)
        private fun saveRotatedPage(page: Page, bitmap: Bitmap): File {
            // createTempFile inserts a random part between prefix and suffix, so the same page id
            // can be saved more than once without name clashes.
            val rotatedPageFile = File.createTempFile("gallero_", page.pageId + ROTATED_SUFFIX, context.externalCacheDir)
            val fos = FileOutputStream(rotatedPageFile)
            try {
                // JPEG at quality 90; closeQuietly closes the stream even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            } finally {
                IOUtils.closeQuietly(fos)
            }
            rotatedPageFiles.add(rotatedPageFile)
            return rotatedPageFile
        }

        override fun getDetectedText() = detectedTextBuilder.toString()

        @Throws(IOException::class)
        override fun renderNextPage(): Boolean {
            // Clearing comes first, so a false return also leaves empty results.
            reset()
            if (pageIndex == 0) {
                tessBaseAPI.beginDocument(tessPdfRenderer)
            }

            if (pageIndex >= pages.size) {
                return false
            }
            val page = pages[pageIndex]
            processPage(tessBaseAPI, tessPdfRenderer, page, detectedTextBuilder)

            // Ending the document on the last page finishes the PDF; later calls return false
            // without touching the renderer.
            if (pageIndex == pages.size - 1) {
                tessBaseAPI.endDocument(tessPdfRenderer)
            }

            pageIndex++
            return true
        }

        override fun getDetectedParagraphs() = paragraphs

        override fun getDetectedLines() = lines

        override fun getDetectedWords() = words

        /**
         * Returns null before the first render, when pageIndex - 1 is -1; after the final false
         * return it keeps giving the last page.
         */
        override fun getLastProcessedPage() = pages.getOrNull(pageIndex - 1)

        override fun getLastProcessedPosition() = pageIndex - 1

        /**
         * Deletes the temp JPEGs, then shuts down the engine and frees the PDF renderer.
         */
        override fun recycle() {
            for (file in rotatedPageFiles) {
                FileUtils.deleteQuietly(file)
            }
            rotatedPageFiles.clear()
            tessBaseAPI.end()
            tessPdfRenderer.recycle()
        }
    }

    private companion object {

        const val ROTATED_SUFFIX = "_rotated"
    }

}

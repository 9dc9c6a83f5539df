/*
 * Recognizes text in stored page images with Tesseract and returns it page by page, with no PDF
 * involved. recognize checks the OCR license, and performOcr then hands off to recognizePages.
 * recognizePages creates one TessBaseAPI for all pages, picks each page's processed image or else
 * its original, optionally binarizes it, and collects the full text plus paragraph, line and word
 * blocks. collectBlocks produces those blocks by walking a result iterator per level and building
 * each entry through createResultBlock.
 */
package io.gallero.sdk.ocr.intelligence

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.text.TextUtils
import com.googlecode.leptonica.android.Pix
import com.googlecode.tesseract.android.ResultIterator
import com.googlecode.tesseract.android.TessBaseAPI
import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.ocr.process.OcrPerformer
import io.gallero.sdk.ocr.process.OcrResult
import io.gallero.sdk.ocr.process.OcrResultBlock
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.IOException

class SimpleOcrPerformer(
    private val sapManager: SapManager,
    private val languages: Set<Language>,
    private val blobStoreStrategy: BlobStoreStrategy,
    private val pageFileStorage: PageFileStorage,
    private val ocrSettings: OcrSettings,
    private val bitmapBinarizer: OcrPdfRenderer.BitmapBinarizer,
    private val pages: List<Page>,
) : OcrPerformer {

    private val logger = LoggerProvider.getLogger()

    private fun logElapsedTime(ocrStartedMillis: Long) {
        val elapsedTime = SystemClock.elapsedRealtime() - ocrStartedMillis
        logger.d("OCR", "Ocr total: ${elapsedTime / 1000f} sec")
    }

    /**
     * When the license check fails, an empty result is returned and no time is logged; an
     * IOException from OCR is logged and also gives an empty result, with the elapsed time still
     * logged.
     */
    override fun recognize(): OcrResult {

        return if (sapManager.checkLicenseStatus(SdkFeature.OCR)) {

            val ocrStartedMillis = SystemClock.elapsedRealtime()
            val ocrResult = try {
                performOcr(pages, languages)
            } catch (e: IOException) {
                logger.logException(e)
                OcrResult(null, null, listOf())
            }
            logElapsedTime(ocrStartedMillis)
            ocrResult
        } else {
            OcrResult(null, null, listOf())
        }
    }

    @Throws(IOException::class)
    private fun performOcr(
        pages: List<Page>,
        availableLanguages: Set<Language>,
    ): OcrResult {
        logger.d("OCR", "Starting OCR with languages: $availableLanguages")
        return recognizePages(pages, availableLanguages)
    }

    @Throws(IOException::class)
    private fun recognizePages(
        pages: List<Page>,
        languages: Set<Language>,
    ): OcrResult {
        val languageCodes = Language.languageCodes(languages)
        // One engine serves every page and is ended in the finally block below, so its native
        // resources are freed even if a page fails.
        val tess = createTessApi(languageCodes)
        val ocrPages = ArrayList<OcrResult.OCRPage>(pages.size)
        try {
            for (page in pages) {
                val file = resolvePageFile(page)
                // A page with neither a processed nor an original image is skipped, so ocrPages
                // can be shorter than pages and its positions need not match page positions.
                if (file.exists()) {
                    if (ocrSettings.getBinarizeImage()) {
                        // Binarizing needs a Bitmap, so the file is decoded here; without
                        // binarization the engine reads the file itself.
                        val bitmap =
                            BitmapFactory.decodeFile(file.absolutePath)
                        val binarizedBitmap = bitmapBinarizer.binarizeBitmap(bitmap, true)
                        tess.setImage(binarizedBitmap)
                    } else {
                        tess.setImage(file)
                    }
                    // The three collectBlocks calls below read the same recognized image at
                    // paragraph, line and word level.
                    val recognizedText = tess.utF8Text
                    ocrPages.add(
                        OcrResult.OCRPage(
                            recognizedText,
                            collectBlocks(
                                tess,
                                TessBaseAPI.PageIteratorLevel.RIL_PARA,
                                OcrResultBlock.OcrResultBlockType.PARAGRAPH
                            ),
                            collectBlocks(
                                tess,
                                TessBaseAPI.PageIteratorLevel.RIL_TEXTLINE,
                                OcrResultBlock.OcrResultBlockType.LINE
                            ),
                            collectBlocks(
                                tess,
                                TessBaseAPI.PageIteratorLevel.RIL_WORD,
                                OcrResultBlock.OcrResultBlockType.WORD
                            )
                        )
                    )
                }
            }
        } finally {
            tess.end()
        }
        // The result carries a newly created Document and no file, unlike the PDF path.
        return OcrResult(Document(), null, ocrPages)
    }

    /**
     * Each call takes its own iterator and thresholded image, so each of the three calls per page
     * walks the whole result and releases both afterwards.
     */
    private fun collectBlocks(
        tessBaseAPI: TessBaseAPI,
        pageIteratorLevel: Int,
        blockType: OcrResultBlock.OcrResultBlockType,
    ): List<OcrResultBlock> {
        val result = mutableListOf<OcrResultBlock>()

        val leptonicaPix = tessBaseAPI.thresholdedImage
        val resultIterator = tessBaseAPI.resultIterator
        // The element at the start is recorded before next() moves on, so the loop below adds each
        // following element once.
        resultIterator.begin()
        result.add(
            createResultBlock(
                resultIterator,
                pageIteratorLevel,
                leptonicaPix,
                blockType
            )
        )
        while (resultIterator.next(pageIteratorLevel)) {
            result.add(
                createResultBlock(
                    resultIterator,
                    pageIteratorLevel,
                    leptonicaPix,
                    blockType
                )
            )
        }
        resultIterator.delete()
        leptonicaPix?.recycle()
        return result
    }

    /**
     * Without exactly four box coordinates both rectangles stay empty, and the relative one also
     * stays empty when there is no thresholded image. For a box of 100, 50, 300, 80 on a 1000 by
     * 500 image, the relative rectangle is 0.1, 0.1, 0.3, 0.16.
     */
    private fun createResultBlock(
        resultIterator: ResultIterator,
        pageIteratorLevel: Int,
        thresholdedImage: Pix?,
        blockType: OcrResultBlock.OcrResultBlockType,
    ): OcrResultBlock {
        val text = resultIterator.getUTF8Text(pageIteratorLevel)
        val boundingBoxCoordinates =
            resultIterator.getBoundingBox(pageIteratorLevel)
        var rectangle = Rect()
        var relativeRectangle = RectF()
        if (boundingBoxCoordinates.size == 4) {
            rectangle = Rect(
                boundingBoxCoordinates[0],
                boundingBoxCoordinates[1],
                boundingBoxCoordinates[2],
                boundingBoxCoordinates[3]
            )
            if (thresholdedImage != null) {
                relativeRectangle = RectF(
                    boundingBoxCoordinates[0].toFloat() / thresholdedImage.width,
                    boundingBoxCoordinates[1].toFloat() / thresholdedImage.height,
                    boundingBoxCoordinates[2].toFloat() / thresholdedImage.width,
                    boundingBoxCoordinates[3].toFloat() / thresholdedImage.height
                )
            }
        }
        return OcrResultBlock(
            text,
            relativeRectangle,
            rectangle,
            resultIterator.confidence(pageIteratorLevel),
            blockType
        )
    }

    @Throws(IOException::class)
    private fun resolvePageFile(page: Page): File {
        val file =
            File(pageFileStorage.getImageURI(page.pageId, PageFileStorage.PageFileType.DOCUMENT).path)
        var pageImageFile =
            File(pageFileStorage.getImageURI(page.pageId, PageFileStorage.PageFileType.ORIGINAL).path)
        // first try to access processed page image,
        // then original one if processed not available
        if (file.exists()) {
            pageImageFile = file
        }
        // The returned file may not exist when neither image is stored, and recognizePages checks
        // for that.
        return pageImageFile
    }

    @Throws(IOException::class)
    private fun createTessApi(languageCodes: List<String>): TessBaseAPI {
        val baseApi = TessBaseAPI()
        val languages = TextUtils.join("+", languageCodes)
        baseApi.init(blobStoreStrategy.ocrDataDirectory.toString(), languages)
        baseApi.setPageSegMode(1)
        return baseApi
    }
}

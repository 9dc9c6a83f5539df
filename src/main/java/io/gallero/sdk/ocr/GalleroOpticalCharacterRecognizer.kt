/*
 * Checks that every requested language has OCR data installed, turns the input into pages and
 * passes them to TextRecognition for recognition. Uri inputs are decoded into bitmaps and stored
 * through PageFileStorage, and the returned ids become new Page objects in uri order; page inputs
 * go straight through. The plain variants call withoutPDF, while the PDF variants first build a
 * fresh pending Document and call withPDF. Language and data-directory queries are forwarded to
 * BlobManager.
 */
package io.gallero.sdk.ocr

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.entity.OcrStatus
import io.gallero.sdk.ocr.process.OcrResult
import io.gallero.sdk.ocr.process.TextRecognition
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.process.PDFPageSize
import io.gallero.sdk.util.FileChooserUtils

import java.io.File
import java.util.UUID

internal class GalleroOpticalCharacterRecognizer(private val context: Context, private val textRecognition: TextRecognition, private val blobManager: BlobManager, private val pageFileStorage: PageFileStorage) : OpticalCharacterRecognizer {

    /**
     * Gives each PDF call its own Document: the name is the random UUID plus ".pdf", and OCR
     * status starts as PENDING.
     */
    private fun createDocument(): Document {
        val document = Document()
        document.id = UUID.randomUUID().toString()
        document.name = document.id + ".pdf"
        document.ocrStatus = OcrStatus.PENDING
        return document
    }

    /**
     * Set difference against installedLanguages, so requesting {A, B} with only {A} installed
     * throws with [B] in the message, and an empty request passes. It runs before any uri is
     * decoded or stored, so a missing language leaves page storage untouched.
     */
    private fun checkLanguagesInstalled(languages: Set<Language>) {
        val missingLanguages = languages - installedLanguages
        if (missingLanguages.isNotEmpty()) {
            throw LanguageNotFoundException(missingLanguages.toString() +
                    " Provided set of languages was not presented on device")
        }
    }

    override val languageDataPath: File
        get() = blobManager.ocrBlobsDirectory


    override val installedLanguages: Set<Language>
        get() = blobManager.allLanguagesWithAvailableOcrBlobs


    override fun recognizeTextFromUris(imageFileUris: List<Uri>, languages: Set<Language>): OcrResult {
        checkLanguagesInstalled(languages)

        val pages = ArrayList<Page>(imageFileUris.size)

        imageFileUris.forEach {
            val bitmap = BitmapFactory.decodeFile(FileChooserUtils.getPath(context, it))
            val pageId = pageFileStorage.add(bitmap)

            pages += Page(pageId)
        }

        return textRecognition.withoutPDF(pages, languages).recognize()
    }

    override fun recognizeTextFromPages(pages: List<Page>, languages: Set<Language>): OcrResult {
        checkLanguagesInstalled(languages)
        return textRecognition.withoutPDF(pages, languages).recognize()
    }

    override fun recognizeTextWithPdfFromUris(imageFileUris: List<Uri>, pageSize: PDFPageSize, languages: Set<Language>): OcrResult {

        checkLanguagesInstalled(languages)

        val pages = ArrayList<Page>(imageFileUris.size)
        imageFileUris.forEach {
            val bitmap = BitmapFactory.decodeFile(FileChooserUtils.getPath(context, it))
            val pageId = pageFileStorage.add(bitmap)
            pages += Page(pageId)
        }

        return textRecognition.withPDF(createDocument(), pages, languages).recognize()
    }

    override fun recognizeTextWithPdfFromPages(pages: List<Page>, pageSize: PDFPageSize, languages: Set<Language>): OcrResult {
        checkLanguagesInstalled(languages)

        return textRecognition.withPDF(createDocument(), pages, languages).recognize()
    }
}

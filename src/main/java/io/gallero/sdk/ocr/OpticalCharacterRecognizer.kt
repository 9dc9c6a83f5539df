package io.gallero.sdk.ocr

import android.net.Uri

import io.gallero.sdk.entity.Language
import io.gallero.sdk.ocr.process.OcrResult
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.process.PDFPageSize

import java.io.File

/**
 * Allows to perform OCR on any set of images, without having to use the [Document] entity.
 */
interface OpticalCharacterRecognizer {

    /**
     * Returns path where language data files are lives.
     */
    val languageDataPath: File

    /**
     * Returns list of installed languages.
     */
    val installedLanguages: Set<Language>

    /**
     * Performs OCR on a list of image uris.
     *
     * @param imageFileUris is the list of uris to images
     * @param languages set of languages to be used while recognizing.
     * Should be presented in [installedLanguages]
     */
    fun recognizeTextFromUris(imageFileUris: List<Uri>, languages: Set<Language>): OcrResult

    /**
     * Performs OCR on a list of pages.
     *
     * @param pages is the list of pages
     * @param languages is the set of languages to be used while recognizing.
     * Should be presented in [installedLanguages]
     */
    fun recognizeTextFromPages(pages: List<Page>, languages: Set<Language>): OcrResult

    /**
     * Generates a PDF document with a PDF text layer, and on the way, collect
     * the recognized words, lines, paragraphs and more in a [OcrResult]
     *
     * @param imageFileUris is the list of uris to images
     * @param languages is the set of languages to be used while recognizing.
     * Should be presented in [installedLanguages]
     */
    fun recognizeTextWithPdfFromUris(imageFileUris: List<Uri>, pageSize: PDFPageSize, languages: Set<Language>): OcrResult

    /**
     * Generates a PDF document with a PDF text layer, and on the way, collect
     * the recognized words, lines, paragraphs and more in a [OcrResult]
     *
     * @param pages is the list of pages
     * @param languages is the set of languages to be used while recognizing.
     * Should be presented in [installedLanguages]
     */
    fun recognizeTextWithPdfFromPages(pages: List<Page>, pageSize: PDFPageSize, languages: Set<Language>): OcrResult
}

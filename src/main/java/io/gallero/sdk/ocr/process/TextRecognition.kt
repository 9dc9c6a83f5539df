/*
 * Builds a TextRecognizer for pages and languages. withPDF also takes the Document whose PDF file
 * gets written, while withoutPDF returns page results only.
 */
package io.gallero.sdk.ocr.process

import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.persistence.Page

interface TextRecognition {

    fun withPDF(document: Document, pages: List<Page>, languages: Set<Language>): TextRecognizer

    fun withoutPDF(pages: List<Page>, languages: Set<Language>): TextRecognizer
}

/*
 * Supplies a TextRecognition whose two entry points ignore the document, pages and languages, and
 * each wrap a new StubOcrPerformer built only from the optional SapManager.
 */
package io.gallero.sdk.ocr.intelligence

import io.gallero.sap.SapManager
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.ocr.process.TextRecognition
import io.gallero.sdk.ocr.process.TextRecognizer
import io.gallero.sdk.persistence.Page

class StubTextRecognition(
    private val sapManager: SapManager? = null,
) : TextRecognition {

    override fun withPDF(
        document: Document,
        pages: List<Page>,
        languages: Set<Language>
    ): TextRecognizer {
        return TextRecognizer(StubOcrPerformer(sapManager))
    }

    override fun withoutPDF(pages: List<Page>, languages: Set<Language>): TextRecognizer {
        return TextRecognizer(StubOcrPerformer(sapManager))
    }
}

/*
 * StubTextRecognition, with or without a SapManager, must return an empty result from both the
 * withPDF and withoutPDF recognizers: a null document, a null file and no pages.
 */
package io.gallero.sdk.ocr.intelligence

import io.gallero.sap.SapManager
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.persistence.Page

import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StubTextRecognitionTest {

    @Test
    fun withPdfAndWithoutPdfGiveEmptyResults() {
        val pages = listOf(Page("a"))
        for (recognition in listOf(StubTextRecognition(SapManager()), StubTextRecognition())) {
            for (result in listOf(
                recognition.withPDF(Document(), pages, setOf(Language.ENG)).recognize(),
                recognition.withoutPDF(pages, setOf(Language.ENG)).recognize(),
            )) {
                assertNull(result.document)
                assertNull(result.documentFile)
                assertTrue(result.ocrPages.isEmpty())
            }
        }
    }
}

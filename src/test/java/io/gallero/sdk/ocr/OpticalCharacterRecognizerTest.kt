/*
 * Tests the four recognize entry points and the installed-language check. Every call that passes
 * its checks returns the empty gate result, which assertGateResult verifies as a null document, a
 * null file and no pages. The URI variants must store each image as a page before reaching the
 * gate. A missing language must throw before anything is stored.
 */
package io.gallero.sdk.ocr

import io.gallero.sdk.createRecognizer
import io.gallero.sdk.entity.Language
import io.gallero.sdk.imageFileUri
import io.gallero.sdk.installEnglish
import io.gallero.sdk.ocr.process.OcrResult
import io.gallero.sdk.process.PDFPageSize
import io.gallero.sdk.storePages
import io.gallero.sdk.storedPageCount

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The public jobs, through the start: each checks its languages, stores its images, then stops at the
 * licence gate, which refuses here.
 */
@RunWith(RobolectricTestRunner::class)
class OpticalCharacterRecognizerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh recognizer.
     */
    private val recognizer = createRecognizer()
    private val english = setOf(Language.ENG)

    private fun assertGateResult(result: OcrResult) {
        assertNull(result.document)
        assertNull(result.documentFile)
        assertTrue(result.ocrPages.isEmpty())
    }

    private fun storedPages() = storePages(recognizer, listOf("one", "two"))

    @Test
    fun installedLanguagesAreThoseWithDataInLanguageDataPath() {
        assertTrue(recognizer.languageDataPath.isDirectory)
        // The set is empty until installEnglish copies a data file in.
        assertEquals(emptySet<Language>(), recognizer.installedLanguages)
        installEnglish(recognizer)
        assertEquals(english, recognizer.installedLanguages)
        assertTrue(File(recognizer.languageDataPath, "eng.traineddata").isFile)
    }

    @Test
    fun recognizeTextFromUrisStoresEachImageAsPage() {
        installEnglish(recognizer)
        assertGateResult(recognizer.recognizeTextFromUris(listOf(imageFileUri("one"), imageFileUri("two")), english))
        // Two URIs must leave two page folders.
        assertEquals(2, storedPageCount())
    }

    @Test
    fun recognizeTextFromPagesReachesTheGate() {
        installEnglish(recognizer)
        assertGateResult(recognizer.recognizeTextFromPages(storedPages(), english))
    }

    @Test
    fun recognizeTextWithPdfFromUrisStoresEachImageAsPage() {
        installEnglish(recognizer)
        val result = recognizer.recognizeTextWithPdfFromUris(listOf(imageFileUri("one"), imageFileUri("two")), PDFPageSize.A4, english)
        assertGateResult(result)
        assertEquals(2, storedPageCount())
    }

    @Test
    fun recognizeTextWithPdfFromPagesReachesTheGate() {
        installEnglish(recognizer)
        assertGateResult(recognizer.recognizeTextWithPdfFromPages(storedPages(), PDFPageSize.A4, english))
    }

    @Test
    fun missingLanguageFailsBeforeAnythingIsStored() {
        installEnglish(recognizer)
        // DEU has no data installed, so adding it to ENG must fail the check.
        val german = setOf(Language.ENG, Language.DEU)
        val uris = listOf(imageFileUri("one"))
        assertThrows(LanguageNotFoundException::class.java) { recognizer.recognizeTextFromUris(uris, german) }
        assertThrows(LanguageNotFoundException::class.java) { recognizer.recognizeTextWithPdfFromUris(uris, PDFPageSize.A4, german) }
        // Even an empty page list throws, so the language check runs before the pages are
        // examined.
        assertThrows(LanguageNotFoundException::class.java) { recognizer.recognizeTextFromPages(listOf(), german) }
        assertThrows(LanguageNotFoundException::class.java) { recognizer.recognizeTextWithPdfFromPages(listOf(), PDFPageSize.A4, german) }
        // Neither URI call stored anything, so the check comes before storing.
        assertEquals(0, storedPageCount())
    }
}

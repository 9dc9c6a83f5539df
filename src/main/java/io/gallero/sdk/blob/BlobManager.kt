/*
 * Finds which languages have OCR data installed. The data folder is filesDir/ocr/tessdata, and a
 * Language counts as available when its <tag>.traineddata file exists there.
 */
package io.gallero.sdk.blob

import io.gallero.sdk.entity.Language
import io.gallero.sdk.persistence.BlobStoreStrategy

import java.io.File

class BlobManager(private val blobStoreStrategy: BlobStoreStrategy) {

    /**
     * Tesseract's `tessdata/` folder, holding one `<code>.traineddata` file a language.
     */
    val ocrBlobsDirectory: File
        get() = File(blobStoreStrategy.ocrDataDirectory, "tessdata").apply { mkdirs() }

    val allLanguagesWithAvailableOcrBlobs: Set<Language>
        get() {
            // Reading ocrBlobsDirectory creates the folder if it is absent, so on a fresh install
            // the check simply finds nothing. The set is recomputed on every read: with only
            // eng.traineddata present the result is {ENG}, and a file copied in later shows up on
            // the next access.
            val directory = ocrBlobsDirectory
            return Language.entries.filterTo(mutableSetOf()) {
                File(directory, it.ocrBlobLanguageTag + ".traineddata").exists()
            }
        }
}

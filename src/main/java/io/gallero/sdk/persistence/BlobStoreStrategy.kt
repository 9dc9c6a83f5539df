/*
 * OCR data lives under filesDir/ocr; this only names that folder and never creates it.
 */
package io.gallero.sdk.persistence

import android.content.Context

import java.io.File

class BlobStoreStrategy(context: Context) {

    /**
     * The folder whose `tessdata/` holds the OCR language data.
     */
    val ocrDataDirectory = File(context.filesDir, "ocr")
}

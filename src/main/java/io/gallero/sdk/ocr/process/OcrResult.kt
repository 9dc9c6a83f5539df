/*
 * Holds one run's output. The document and file may be null, and each OCRPage carries its text
 * plus boxes at paragraph, line and word level.
 */
package io.gallero.sdk.ocr.process

import io.gallero.sdk.entity.Document

import java.io.File

class OcrResult(val document: Document?, val documentFile: File?, val ocrPages: List<OCRPage>) {

    data class OCRPage(
        val detectedText: String,
        val paragraphs: List<OcrResultBlock>,
        val lines: List<OcrResultBlock>,
        val words: List<OcrResultBlock>,
    )
}

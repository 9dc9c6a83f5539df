/*
 * recognize delegates to the performer on every call, with no caching.
 */
package io.gallero.sdk.ocr.process

class TextRecognizer(private val performer: OcrPerformer) {

    fun recognize(): OcrResult = performer.recognize()
}

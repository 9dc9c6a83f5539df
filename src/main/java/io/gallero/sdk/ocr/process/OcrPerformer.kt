/*
 * recognize takes no arguments, so a performer must already hold all its input.
 */
package io.gallero.sdk.ocr.process

interface OcrPerformer {

    fun recognize(): OcrResult
}

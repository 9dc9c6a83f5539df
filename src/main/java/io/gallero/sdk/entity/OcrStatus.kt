/*
 * This is the two-state OCR progress stored in Document.ocrStatus.
 */
package io.gallero.sdk.entity

enum class OcrStatus {
    PENDING,
    DONE
}

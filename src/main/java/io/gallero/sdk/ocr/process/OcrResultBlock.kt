/*
 * One recognized region whose level is given by blockType. Its text may be null, and the
 * confidence is kept as a float.
 */
package io.gallero.sdk.ocr.process

import android.graphics.Rect
import android.graphics.RectF

/**
 * [relativeRectangle] holds the box as fractions of the page size, [rectangle] in pixels.
 */
class OcrResultBlock(
    val text: String?,
    val relativeRectangle: RectF,
    val rectangle: Rect,
    val confidence: Float,
    val blockType: OcrResultBlockType,
) {

    enum class OcrResultBlockType {
        PARAGRAPH,
        LINE,
        WORD
    }
}

/*
 * Holds OCR options built through Builder; only the binarization flag, which defaults to true,
 * reaches OcrSettings, and OcrPdfRenderer reads it to decide whether pages are binarized before
 * recognition.
 */
package io.gallero.sdk.ocr.intelligence

class OcrSettings private constructor(private val binarizeImage: Boolean) {

    private constructor(builder: Builder) : this(builder.binarizeImage)

    /**
     * Returns whether the page images should be binarized before OCR
     */
    fun getBinarizeImage(): Boolean {
        return binarizeImage
    }

    class Builder {

        var useRotationFromPage: Boolean = true
            private set

        var binarizeImage: Boolean = true
            private set

        fun binarizeImage(binarizeImage: Boolean): Builder {
            this.binarizeImage = binarizeImage
            return this
        }

        fun build(): OcrSettings {
            return OcrSettings(this)
        }
    }
}

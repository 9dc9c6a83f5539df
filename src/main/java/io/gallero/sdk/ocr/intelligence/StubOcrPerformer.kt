/*
 * Returns an OcrResult with a null document, a null file and no pages. A null sapManager skips the
 * licence call, and the call's answer never changes the result.
 */
package io.gallero.sdk.ocr.intelligence

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.ocr.process.OcrPerformer
import io.gallero.sdk.ocr.process.OcrResult

/**
 * Recognizes nothing: the OCR license check still runs when there is a sapManager.
 */
class StubOcrPerformer(private val sapManager: SapManager?) : OcrPerformer {

    override fun recognize(): OcrResult {
        sapManager?.checkLicenseStatus(SdkFeature.OCR)
        return OcrResult(null, null, listOf())
    }
}

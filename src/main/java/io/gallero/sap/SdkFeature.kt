/*
 * These are the licence features checked through SapManager, and OCR is the only one.
 */
package io.gallero.sap

enum class SdkFeature {
    OCR
}

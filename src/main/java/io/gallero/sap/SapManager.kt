/*
 * checkLicenseStatus ignores which feature is asked about and always returns false.
 */
package io.gallero.sap

/**
 * Stand-in for the SDK's licence manager: no licence can be verified here, so every feature is
 * refused.
 */
class SapManager {

    fun checkLicenseStatus(feature: SdkFeature): Boolean = false
}

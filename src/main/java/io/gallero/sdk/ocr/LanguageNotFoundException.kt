/*
 * This unchecked error is raised for a requested language without data; the tests expect it before
 * anything is stored.
 */
package io.gallero.sdk.ocr

class LanguageNotFoundException(message: String) : RuntimeException(message)

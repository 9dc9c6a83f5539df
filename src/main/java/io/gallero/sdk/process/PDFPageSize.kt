/*
 * This is the page size choice given to the PDF recognition calls.
 */
package io.gallero.sdk.process

enum class PDFPageSize {
    A4,
    US_LETTER
}

/*
 * A mutable document record whose id and name start empty and whose OCR fields start null.
 */
package io.gallero.sdk.entity

class Document {
    var id: String = ""
    var name: String = ""
    var ocrStatus: OcrStatus? = null
    var ocrText: String? = null
    var language: Language? = null
}

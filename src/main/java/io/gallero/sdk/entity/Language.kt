/*
 * languageCodes keeps the collection's order and any duplicates, so [ENG, DEU] gives [eng, deu].
 */
package io.gallero.sdk.entity

/**
 * [ocrBlobLanguageTag] is the Tesseract code, the name of the language's `<code>.traineddata` file.
 */
enum class Language(val ocrBlobLanguageTag: String) {
    ENG("eng"),
    DEU("deu");

    companion object {
        fun languageCodes(languages: Collection<Language>): List<String> = languages.map { it.ocrBlobLanguageTag }
    }
}

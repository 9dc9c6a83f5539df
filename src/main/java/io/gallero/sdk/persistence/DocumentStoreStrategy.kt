/*
 * Documents are laid out as filesDir/documents/<id>/<name>. These paths are only built, never
 * created, so writers must call mkdirs on getDocumentDir first.
 */
package io.gallero.sdk.persistence

import android.content.Context

import java.io.File

class DocumentStoreStrategy(context: Context) {

    private val documentsDir = File(context.filesDir, "documents")

    fun getDocumentDir(documentId: String) = File(documentsDir, documentId)

    fun getDocumentFile(documentId: String, name: String) = File(getDocumentDir(documentId), name)
}

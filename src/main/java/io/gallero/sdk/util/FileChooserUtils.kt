/*
 * Resolves a Uri to a local path. Content URIs read the DATA column of the first row, and any
 * other scheme returns uri.path as it stands.
 */
package io.gallero.sdk.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileChooserUtils {

    /**
     * The file path behind a file: uri, or behind a content: uri whose provider names its file.
     */
    fun getPath(context: Context, uri: Uri): String? =
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            // A null cursor, an empty result or a null DATA value all give null.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        } else {
            uri.path
        }
}

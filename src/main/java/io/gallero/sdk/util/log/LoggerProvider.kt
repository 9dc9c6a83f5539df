/*
 * Provides one shared Logger over android.util.Log. logException logs at error level under the tag
 * "Gallero", together with the stack trace.
 */
package io.gallero.sdk.util.log

import android.util.Log

object LoggerProvider {

    private val logger = Logger()

    fun getLogger(): Logger = logger
}

class Logger {

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logException(e: Throwable) {
        Log.e("Gallero", e.message, e)
    }
}

/*
 * This enum has a single value, the not-recognized result.
 */
package io.gallero.textorientation.model

enum class TextOrientation {
    TEXT_ORIENTATION_NOTRECOGNIZED
}

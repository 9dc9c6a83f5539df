/*
 * A page is identified only by pageId, which names its folder under pages/.
 */
package io.gallero.sdk.persistence

data class Page(val pageId: String)

/*
 * Adapts an item-based content-type function to a lookup by list index.
 */
package com.example.streamminiapp

class PlaylistItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

/*
 * Turns an item-keyed function into a lookup by index into items.
 */
package com.example.streamminiapp

class PlaylistItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

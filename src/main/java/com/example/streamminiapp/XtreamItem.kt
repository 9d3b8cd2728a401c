/*
 * Holds one item's id, name, category, type, stream address and icon.
 */
package com.example.streamminiapp

data class XtreamItem(
    val id: String,
    val name: String,
    val streamUrl: String,
    val iconUrl: String,
    val categoryId: String,
    val type: String
)

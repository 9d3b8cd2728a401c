/*
 * When invoked, loads the series detail for items whose type is exactly "SERIES" and plays every
 * other item.
 */
package com.example.streamminiapp

import android.content.Context

class PlayOrOpenAction(
    private val item: XtreamItem,
    private val model: MainViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        if (item.type == "SERIES") {
            model.loadSeriesDetail(item)
        } else {
            model.playItem(item, context)
        }
    }
}

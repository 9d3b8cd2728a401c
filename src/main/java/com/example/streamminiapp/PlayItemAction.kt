/*
 * Action that starts playback of one item through the view model when invoked.
 */
package com.example.streamminiapp

import android.content.Context

class PlayItemAction(
    private val vm: MainViewModel,
    private val item: XtreamItem,
    private val ctx: Context
) : () -> Unit {
    override fun invoke() {
        vm.playItem(item, ctx)
    }
}

package com.example.streamminiapp

import android.content.Context

/**
 * Card action that toggles the favorite state of an item.
 */
class FavoriteToggleAction(
    private val vm: MainViewModel,
    private val item: XtreamItem,
    private val ctx: Context
) : () -> Unit {
    /**
     * Bundles vm, item and ctx so the toggle can be passed as () -> Unit.
     */
    override fun invoke() {
        vm.toggleFavorite(item, ctx)
    }
}

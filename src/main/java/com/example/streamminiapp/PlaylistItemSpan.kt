/*
 * Adapts an item-based grid span function to the index-based form; invoke delegates to spanAt,
 * which reads items[index].
 */
package com.example.streamminiapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class PlaylistItemSpan(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return spanAt(scope, index)
    }

    fun spanAt(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws.
        return span(scope, items[index])
    }
}

/*
 * On dispose, saves the player's position for a non-null item, then releases the player; the
 * position is read first because a released player must not be used.
 */
package com.example.streamminiapp

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposeEffect(
    private val item: XtreamItem?,
    private val player: ExoPlayer,
    private val model: MainViewModel,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        item?.let { model.saveResumePosition(it, player.currentPosition, context) }
        player.release()
    }
}

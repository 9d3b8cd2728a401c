/*
 * File-private copy of the same player tap handling: a single tap toggles the controls, and a
 * double tap seeks 10000 ms forward or back.
 */
package com.example.streamminiapp

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

private suspend fun PointerInputScope.detectPlayerTapsSecond(
    player: ExoPlayer,
    showControls: MutableState<Boolean>
) {
    detectTapGestures(
        onDoubleTap = { offset ->
            val currentPosition = player.currentPosition
            // Double tap on the right half skips forward, on the left half skips back
            val target = if (offset.x > size.width / 2) {
                // The midpoint uses integer division, so width 1001 gives 500 and x 500.5 counts
                // as right.
                currentPosition + 10000
            } else {
                // At 4000 ms, a left double tap targets -6000.
                currentPosition - 10000
            }
            player.seekTo(target)
        },
        onTap = {
            showControls.value = !showControls.value
        }
    )
}

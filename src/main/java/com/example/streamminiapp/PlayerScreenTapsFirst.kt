/*
 * Handles taps on the player surface: a single tap flips the controls flag, and a double tap seeks
 * ten seconds depending on its side.
 */
package com.example.streamminiapp

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

suspend fun PointerInputScope.detectPlayerTapsFirst(
    player: ExoPlayer,
    showControls: MutableState<Boolean>
) {
    detectTapGestures(
        onDoubleTap = { offset ->
            val currentPosition = player.currentPosition
            // Double tap on the right half skips forward, on the left half skips back
            val target = if (offset.x > size.width / 2) {
                // With width 1000, a tap at x 600 is past the midpoint of 500, so 30000 ms becomes
                // 40000.
                currentPosition + 10000
            } else {
                // Taps at or left of the midpoint, such as x 500, go back.
                currentPosition - 10000
            }
            player.seekTo(target)
        },
        onTap = {
            showControls.value = !showControls.value
        }
    )
}

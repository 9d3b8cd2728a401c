/*
 * Gives a pointer-input scope a tap detector that flips the shared show-controls flag on each
 * single tap.
 */
package com.example.streamminiapp

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectContentTap(showControls: MutableState<Boolean>) {
    detectTapGestures(
        onTap = {
            showControls.value = !showControls.value
        }
    )
}

/*
 * Plays the view model's selected playlist entry full screen through a Media3 ExoPlayer shown in a
 * PlayerView, with its own overlay in place of the stock controls. A transparent layer above the
 * video takes the gestures. A bottom bar with the title and a Play/Pause button shows while
 * showControls is true. A new player is built whenever the selected item changes, and the
 * DisposableEffect keyed on that player restarts with each one.
 */
package com.example.streamminiapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

@Composable
fun PlayerScreen(vm: MainViewModel) {
    val context = LocalContext.current
    // An index outside the playlist gives null; a player is still built and prepared, only without
    // a media item.
    val item = vm.playlist.getOrNull(vm.selectedIndex)
    val player = remember(item) {
        ExoPlayer.Builder(context).build().apply {
            // Playback begins at savedPositionMs rather than at the start.
            item?.let { setMediaItem(MediaItem.fromUri(it.streamUrl), vm.savedPositionMs) }
            prepare()
            playWhenReady = true
        }
    }
    DisposableEffect(player) { PlayerDisposeEffect(item, player, vm, context) }
    val showControls = remember { mutableStateOf(true) }
    // Tracks playWhenReady for the button label and resets to true for each new player.
    var playing by remember(player) { mutableStateOf(true) }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView({ PlayerView(it).apply { useController = false; this.player = player } }, Modifier.fillMaxSize())
        // Taps land on this layer over the video; live streams have no seeking.
        Box(Modifier.fillMaxSize().testTag("player_taps").pointerInput(player) {
            if (item?.type == "LIVE") detectContentTap(showControls) else detectPlayerTapsFirst(player, showControls)
        })
        if (showControls.value) {
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0x99000000)).padding(16.dp)) {
                Text(item?.name ?: "", color = Color.White)
                Button({
                    if (player.playWhenReady) player.pause() else player.play()
                    playing = player.playWhenReady
                }) { Text(if (playing) "Pause" else "Play") }
            }
        }
    }
}

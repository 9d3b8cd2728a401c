/*
 * Tests the player after a fresh login: the stream URL each entry plays, tap and double-tap
 * gestures, play and pause, and where playback resumes. stream and position look up the on-screen
 * ExoPlayer on every read.
 */
package com.example.streamminiapp

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)
    private val stream get() = app.player().currentMediaItem!!.localConfiguration!!.uri.toString()
    private val position get() = app.player().currentPosition

    @Before
    fun login() {
        app.start()
        app.login()
        app.await("Logout")
    }

    // A single tap on a movie waits out the double-tap timeout.
    private fun taps(gesture: TouchInjectionScope.() -> Unit) {
        rule.onNodeWithTag("player_taps").performTouchInput(gesture)
        // The main clock is virtual, so the 500 ms costs no real time.
        rule.mainClock.advanceTimeBy(500)
    }

    @Test
    fun seriesOpensOnItsSeasonsAndPlaysAnEpisode() {
        app.tap("Series")
        app.tap("Star Harbour")
        app.await("Season 2")
        app.shows("Season 1", "Arrival", "Storm")
        app.tap("Return")
        // The stub's episode 3201 uses mkv, so the URL ends in .mkv instead of the mp4 default.
        assertEquals("${AppDriver.HOST}/series/demo/secret/3201.mkv", stream)
        app.back()
        app.await("Season 1")
        app.back()
        app.await("Logout")
    }

    @Test
    fun playsItsOwnStreamWithControls() {
        app.tap("Movies")
        app.tap("Laugh Out Loud")
        assertEquals("${AppDriver.HOST}/movie/demo/secret/201.mp4", stream)
        // The first tap hides the controls and the second brings them back.
        taps { click() }
        app.hides("Pause")
        taps { click() }
        app.tap("Pause")
        assertFalse(app.player().playWhenReady)
        app.tap("Play")
        app.tap("Pause")
        app.back()
        app.tap("Live")
        app.tap("Goal TV")
        assertEquals("${AppDriver.HOST}/live/demo/secret/103.ts", stream)
        // A tap on a live channel hides the controls too.
        taps { click() }
        app.hides("Pause")
    }

    @Test
    fun doubleTapSeeksAndAMovieResumes() {
        app.tap("Movies")
        app.tap("Long Road")
        taps { doubleClick(centerRight) }
        // A double tap on the right jumps 10 s ahead, and one on the left goes back to 0.
        assertEquals(10_000L, position)
        taps { doubleClick(centerLeft) }
        assertEquals(0L, position)
        taps { doubleClick(centerRight) }
        app.back()
        app.tap("Long Road")
        // Reopening the movie resumes at its last position.
        assertEquals(10_000L, position)
        app.back()
        app.tap("Live")
        app.tap("Goal TV")
        taps { doubleClick(centerRight) }
        app.back()
        app.tap("Goal TV")
        // A live channel ignores the double tap and starts again at 0.
        assertEquals(0L, position)
    }
}

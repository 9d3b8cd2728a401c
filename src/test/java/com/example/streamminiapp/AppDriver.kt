/*
 * A test helper used with an empty compose rule, so each start launches MainActivity through its
 * own ActivityScenario. Nodes are found by their visible text, so labels such as Host, Login and
 * Logout are what the tests depend on. player() reaches the ExoPlayer by walking the activity's
 * view tree.
 */
package com.example.streamminiapp

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario

/**
 * Starts MainActivity afresh and logs in against the stub server, which starts once for all tests.
 */
class AppDriver(private val rule: ComposeTestRule) {
    private var scenario: ActivityScenario<MainActivity>? = null

    fun start() {
        // Closing the previous scenario keeps only one MainActivity alive when a test restarts the
        // app.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
    }

    fun login(pass: String = "secret") {
        rule.onNodeWithText("Host").performTextReplacement(HOST)
        rule.onNodeWithText("User name").performTextReplacement("demo")
        rule.onNodeWithText("Password").performTextReplacement(pass)
        rule.onNodeWithText("Login").performClick()
    }

    /**
     * Waits up to 10 s for any node whose text contains the given text, so a status can be matched
     * by its prefix.
     */
    @OptIn(ExperimentalTestApi::class)
    fun await(text: String) = rule.waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    fun hides(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertDoesNotExist() }

    fun tap(text: String) = rule.onNodeWithText(text).performClick()

    fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    fun player(): Player {
        fun find(v: View): PlayerView? = v as? PlayerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        rule.waitForIdle()
        var view: PlayerView? = null
        scenario!!.onActivity { view = find(it.window.decorView) }
        // Throws unless a PlayerView with a player is on screen, so call it only on the player
        // screen.
        return view!!.player!!
    }

    companion object {
        val HOST: String by lazy {
            // The second space-separated word of the stub's first output line is taken as the
            // port, and the process is destroyed when the JVM exits.
            val stub = ProcessBuilder("python3", "stubs/xtream_stub.py").start()
            Runtime.getRuntime().addShutdownHook(Thread { stub.destroy() })
            "http://127.0.0.1:" + stub.inputStream.bufferedReader().readLine().split(" ")[1]
        }
    }
}

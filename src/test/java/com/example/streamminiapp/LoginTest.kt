/*
 * Robolectric tests of login against the stub server, covering a wrong password, an unreachable
 * host, success, login through a full link, saved accounts and automatic login on relaunch.
 */
package com.example.streamminiapp

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @Before
    fun start() = app.start()

    @Test
    fun startsOnLoginScreen() {
        app.shows("Host", "Login")
    }

    @Test
    fun loginOpensPlaylistAndFailuresStayWithTheReason() {
        app.login("wrong")
        app.await("Login failed: wrong user name or password")
        // Nothing is expected to listen on port 1, so this attempt ends with the Connection error
        // prefix.
        rule.onNodeWithText("Host").performTextReplacement("http://127.0.0.1:1")
        app.tap("Login")
        app.await("Connection error: ")
        app.login()
        // The stub serves six items to demo with password secret.
        app.await("Loaded 6 items")
        app.shows("Logout")
    }

    @Test
    fun loginWithFullLink() {
        // The extra type parameter is ignored; only username and password are read from the link.
        rule.onNodeWithText("Full link").performTextReplacement("${AppDriver.HOST}/get.php?username=demo&password=secret&type=m3u_plus")
        app.tap("Login")
        app.await("Logout")
    }

    @Test
    fun savedAccountLogsInAndIsRemoved() {
        app.login()
        app.await("Logout")
        app.tap("Logout")
        // Logging out leaves the account as a saved row labelled user @ host.
        app.tap("demo @ ${AppDriver.HOST}")
        app.await("Logout")
        app.tap("Logout")
        app.tap("Delete")
        app.hides("demo @ ${AppDriver.HOST}")
    }

    @Test
    fun startedAgainLogsInByItself() {
        app.login()
        app.await("Logout")
        app.start()
        app.await("Logout")
    }
}

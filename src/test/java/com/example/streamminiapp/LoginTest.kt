package com.example.streamminiapp

import androidx.compose.ui.test.assertIsDisplayed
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
        rule.onNodeWithText("Host").assertIsDisplayed()
        rule.onNodeWithText("Login").assertIsDisplayed()
    }

    @Test
    fun loginOpensPlaylistAndWrongPasswordStays() {
        app.login("wrong")
        app.await("Login failed: wrong user name or password")
        rule.onNodeWithText("Host").assertIsDisplayed()
        app.login()
        app.await("Loaded 6 items")
        rule.onNodeWithText("Logout").assertIsDisplayed()
    }

    @Test
    fun loginWithFullLink() {
        rule.onNodeWithText("Full link").performTextReplacement("${AppDriver.HOST}/get.php?username=demo&password=secret&type=m3u_plus")
        app.tap("Login")
        app.await("Logout")
    }

    @Test
    fun savedAccountLogsInAndIsRemoved() {
        app.login()
        app.await("Logout")
        app.tap("Logout")
        app.tap("demo @ ${AppDriver.HOST}")
        app.await("Logout")
        app.tap("Logout")
        app.tap("Delete")
        rule.onNodeWithText("demo @ ${AppDriver.HOST}").assertDoesNotExist()
    }

    @Test
    fun startedAgainLogsInByItself() {
        app.login()
        app.await("Logout")
        app.start()
        app.await("Logout")
    }
}

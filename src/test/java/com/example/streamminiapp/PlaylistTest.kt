/*
 * Tests the playlist after a fresh login against the stub catalogue: filtering by tab, search and
 * category, favourites kept across a relaunch, history order, a channel's programme progress, and
 * logout.
 */
package com.example.streamminiapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @Before
    fun login() {
        app.start()
        app.login()
        app.await("Logout")
    }

    @Test
    fun tabsSearchAndCategoriesNarrowTheList() {
        // Live is the tab that shows first.
        app.shows("World News", "City News", "Goal TV")
        app.hides("Laugh Out Loud")
        app.tap("Movies")
        app.shows("Laugh Out Loud", "Long Road")
        app.hides("World News")
        app.tap("Series")
        app.shows("Star Harbour")
        app.tap("Live")
        // The search ignores case, so NEWS still keeps World News and City News.
        rule.onNodeWithText("Search").performTextReplacement("NEWS")
        app.hides("Goal TV")
        rule.onNodeWithText("Search").performTextReplacement("")
        // Sports is one of the Live tab's category chips.
        app.tap("Sports")
        app.shows("Goal TV")
        app.hides("World News")
        app.tap("All")
        app.shows("World News", "Goal TV")
    }

    @Test
    fun favouritesShowOnTheirTabAcrossStartsUntilTappedAgain() {
        // Tags join type and id: fav_LIVE:101 for a channel and fav_VOD:201 for a movie.
        rule.onNodeWithTag("fav_LIVE:101").performClick().assertTextEquals("★")
        app.tap("Movies")
        rule.onNodeWithTag("fav_VOD:201").performClick()
        app.start()
        app.await("Logout")
        app.tap("Favourites")
        app.shows("World News", "Laugh Out Loud")
        app.hides("City News", "Long Road")
        rule.onNodeWithTag("fav_LIVE:101").performClick()
        rule.onNodeWithTag("fav_VOD:201").performClick()
        app.hides("World News", "Laugh Out Loud")
    }

    @Test
    fun playedItemShowsFirstInHistory() {
        app.tap("Movies")
        app.tap("Laugh Out Loud")
        app.back()
        app.tap("Long Road")
        app.back()
        app.tap("History")
        val left = { name: String -> rule.onNodeWithText(name).getUnclippedBoundsInRoot().left }
        // History cells are laid out left to right, so the most recently played movie sits further
        // left.
        assertTrue(left("Long Road") < left("Laugh Out Loud"))
    }

    @Test
    fun liveChannelShowsItsProgrammeAndProgress() {
        app.await("Morning Report")
        val progress = rule.onNodeWithTag("epg_101").fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo]
        // The stub's current programme is expected to be a quarter through, within 0.05.
        assertEquals(0.25f, progress.current, 0.05f)
    }

    @Test
    fun logoutReturnsToLogin() {
        app.tap("Logout")
        app.await("Login")
    }
}

/*
 * Holds the Compose-observable state for a client that signs in to a server with host, user and
 * password, then loads a playlist with categories, favorites, watch history, resume positions and
 * per-channel guide data. All persistence goes through the one SharedPreferences file
 * "streammini_prefs", using JSON arrays for accounts and history. init must run first with a
 * Context: it restores stored values and logs in automatically when credentials exist. login
 * fetches on viewModelScope and, when items come back, stores the credentials, updates the account
 * list, switches to the playlist screen and starts guide loading on the IO dispatcher. Screen
 * changes go through a hand-kept back stack rather than a navigation library.
 */
package com.example.streamminiapp

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class MainViewModel : ViewModel() {

    var screen: Screen by mutableStateOf(Screen.LOGIN)
    /**
     * Previous screens, pushed by navigateTo and popped by navigateBack; logout empties it so back
     * cannot leave the login screen.
     */
    private val backStack = mutableStateListOf<Screen>()

    var host: String by mutableStateOf("")
    var user: String by mutableStateOf("")
    var pass: String by mutableStateOf("")
    var fullLink: String by mutableStateOf("")
    var savedAccounts: List<XtreamAccount> by mutableStateOf(emptyList())

    var playlist: List<XtreamItem> by mutableStateOf(emptyList())
    var categories: Map<String, String> by mutableStateOf(emptyMap())

    var selectedTab: Int by mutableIntStateOf(0)
    var searchQuery: String by mutableStateOf("")
    var selectedCategoryId: String? by mutableStateOf(null)

    var loading: Boolean by mutableStateOf(false)
    var status: String by mutableStateOf("Ready")
    /**
     * -1 means nothing is selected; playItem sets it to a valid index into playlist.
     */
    var selectedIndex: Int by mutableIntStateOf(-1)
    var favorites: Set<String> by mutableStateOf(emptySet())
    var history: List<XtreamItem> by mutableStateOf(emptyList())

    // epgMap is mutated in place; a SnapshotStateMap is observable by itself
    var epgMap: SnapshotStateMap<String, EpgData> = mutableStateMapOf()
    var selectedSeries: XtreamItem? by mutableStateOf(null)
    var episodes: List<Episode> by mutableStateOf(emptyList())
    /**
     * Set by playItem from getResumePosition, so it is 0 for LIVE items or when no position was
     * stored.
     */
    var savedPositionMs: Long by mutableLongStateOf(0L)

    /* ---------------- INITIAL LOAD ---------------- */
    fun init(context: Context) {
        val sp = context.getSharedPreferences("streammini_prefs", Context.MODE_PRIVATE)
        favorites = sp.getStringSet("favorites", emptySet()) ?: emptySet()
        host = sp.getString("host", "") ?: ""
        user = sp.getString("user", "") ?: ""
        pass = sp.getString("pass", "") ?: ""
        loadHistory(context)
        loadAccounts(context)
        // The empty-playlist check stops a second init call, made after the playlist is loaded,
        // from fetching everything again.
        if (user.isNotEmpty() && pass.isNotEmpty() && host.isNotEmpty() && playlist.isEmpty()) {
            login(context)
        }
    }

    /* ---------------- NAVIGATION ---------------- */
    fun navigateTo(newScreen: Screen) {
        backStack.add(screen)
        screen = newScreen
    }

    fun navigateBack() {
        // With an empty stack the current screen stays as it is.
        if (backStack.isNotEmpty()) screen = backStack.removeAt(backStack.lastIndex)
    }

    /* ---------------- ACCOUNTS ---------------- */
    private fun loadAccounts(context: Context) {
        val sp = context.getSharedPreferences("streammini_prefs", Context.MODE_PRIVATE)
        val json = sp.getString("accounts", "[]") ?: "[]"
        try {
            val arr = JSONArray(json)
            // A malformed entry or missing key throws before the assignment, so the catch leaves
            // savedAccounts unchanged rather than partly filled.
            savedAccounts = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                XtreamAccount(o.getString("host"), o.getString("user"), o.getString("pass"))
            }
        } catch (_: Exception) {}
    }

    private fun saveAccounts(context: Context) {
        val sp = context.getSharedPreferences("streammini_prefs", Context.MODE_PRIVATE)
        val arr = JSONArray()
        savedAccounts.forEach { arr.put(JSONObject().put("host", it.host).put("user", it.user).put("pass", it.pass)) }
        sp.edit().putString("accounts", arr.toString()).apply()
    }

    fun removeAccount(context: Context, account: XtreamAccount) {
        savedAccounts = savedAccounts.filter { it != account }
        saveAccounts(context)
    }

    /* ---------------- HISTORY ---------------- */
    private fun loadHistory(context: Context) {
        val sp = context.getSharedPreferences("streammini_prefs", Context.MODE_PRIVATE)
        val json = sp.getString("history", "[]") ?: "[]"
        try {
            val arr = JSONArray(json)
            history = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                XtreamItem(o.getString("id"), o.getString("name"), o.getString("url"), o.getString("icon"), o.getString("catId"), o.getString("type"))
            }
        } catch (_: Exception) {}
    }

    private fun saveHistory(context: Context) {
        val sp = context.getSharedPreferences("streammini_prefs", Context.MODE_PRIVATE)
        val arr = JSONArray()
        // Only the first 15 entries are written, which matches the cap in addToHistory.
        history.take(15).forEach { arr.put(JSONObject().put("id", it.id).put("name", it.name).put("url", it.streamUrl).put("icon", it.iconUrl).put("catId", it.categoryId).put("type", it.type)) }
        sp.edit().putString("history", arr.toString()).apply()
    }

    fun addToHistory(item: XtreamItem, context: Context) {
        val newList = history.toMutableList().apply {
            // Entries match on id plus type, so replaying an item moves it to the front: with
            // history [A, B, C], playing B gives [B, A, C].
            removeAll { it.id == item.id && it.type == item.type }
            add(0, item)
        }
        history = newList.take(15)
        saveHistory(context)
    }

    /* ---------------- RESUME POSITION ---------------- */
    fun saveResumePosition(item: XtreamItem, positionMs: Long, context: Context) {
        // Positions under 10 seconds are ignored (9 500 ms stores nothing). The key reuses favKey,
        // so each position is tied to the same item identity as favorites.
        if (item.type == "LIVE" || positionMs < 10_000L) return
        context.getSharedPreferences("streammini_prefs", Context.MODE_PRIVATE)
            .edit().putLong("pos_${favKey(item)}", positionMs).apply()
    }

    fun getResumePosition(item: XtreamItem, context: Context): Long {
        if (item.type == "LIVE") return 0L
        return context.getSharedPreferences("streammini_prefs", Context.MODE_PRIVATE)
            .getLong("pos_${favKey(item)}", 0L)
    }

    /* ---------------- LOGIN ---------------- */
    fun login(context: Context, h: String = host, u: String = user, p: String = pass) {
        loading = true
        status = "Syncing..."
        host = h
        user = u
        pass = p
        viewModelScope.launch {
            val (msg, items, cats) = fetchXtreamAll(host, user, pass)
            status = msg
            // An empty result leaves the screen, playlist and stored credentials untouched; only
            // the status message and loading change.
            if (items.isNotEmpty()) {
                playlist = items
                categories = cats
                val sp = context.getSharedPreferences("streammini_prefs", Context.MODE_PRIVATE)
                sp.edit().putString("host", host).putString("user", user).putString("pass", pass).apply()
                val newAccount = XtreamAccount(host, user, pass)
                if (newAccount !in savedAccounts) {
                    // An entry with the same user and host but a different password is dropped,
                    // and the new account goes first. The list is capped at 10.
                    savedAccounts = (listOf(newAccount) + savedAccounts.filterNot { it.user == u && it.host == h }).take(10)
                    saveAccounts(context)
                }
                screen = Screen.PLAYLIST
                // Started only after playlist is assigned, because loadAllLiveEpg reads playlist
                // to find the LIVE channels.
                loadAllLiveEpg()
            }
            loading = false
        }
    }

    private fun loadAllLiveEpg() {
        // Fetches run one channel at a time on IO, in batches of 20 taken in order. Each result is
        // written to epgMap on Main, and channels whose fetch returns null get no entry.
        viewModelScope.launch(Dispatchers.IO) {
            val liveChannels = playlist.filter { it.type == "LIVE" }
            for (batch in liveChannels.chunked(20)) {
                for (ch in batch) {
                    val data = fetchShortEpg(host, user, pass, ch.id)
                    if (data != null) withContext(Dispatchers.Main) { epgMap[ch.id] = data }
                }
            }
        }
    }

    fun loadSeriesDetail(series: XtreamItem) {
        loading = true
        selectedSeries = series
        episodes = emptyList()
        viewModelScope.launch {
            // Navigation happens once the fetch returns, even when it yields no episodes.
            episodes = fetchSeriesEpisodes(host, user, pass, series.id)
            navigateTo(Screen.SERIES_DETAIL)
            loading = false
        }
    }

    fun playItem(item: XtreamItem, context: Context) {
        addToHistory(item, context)
        savedPositionMs = getResumePosition(item, context)
        // An item that is not in the playlist, matched by id and type, is appended, so
        // selectedIndex always points at the item being played.
        val i = playlist.indexOfFirst { it.id == item.id && it.type == item.type }
        if (i >= 0) {
            selectedIndex = i
        } else {
            playlist = playlist.toMutableList().apply { add(item) }
            selectedIndex = playlist.lastIndex
        }
        navigateTo(Screen.PLAYER)
    }

    fun toggleFavorite(item: XtreamItem, context: Context) {
        val k = favKey(item)
        // Toggles membership: a key that is present is removed and a missing key is added.
        val newSet = favorites.toMutableSet().apply { if (contains(k)) remove(k) else add(k) }
        favorites = newSet
        context.getSharedPreferences("streammini_prefs", Context.MODE_PRIVATE).edit().putStringSet("favorites", newSet).apply()
    }

    fun logout(context: Context) {
        // Credentials in the fields and in preferences, favorites and saved accounts stay in
        // place; only the session lists, guide data and navigation are reset.
        playlist = emptyList()
        history = emptyList()
        epgMap.clear()
        backStack.clear()
        screen = Screen.LOGIN
    }
}

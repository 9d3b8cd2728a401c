/*
 * Talks to an Xtream player_api.php endpoint with blocking URLConnection GETs and turns the JSON
 * replies into XtreamItem, EpgData and Episode values. Every request goes through get, which adds
 * the URL-encoded credentials and an optional raw action query and reads the whole body as text.
 * The two suspend fetchers run on Dispatchers.IO, while fetchShortEpg blocks its caller's thread.
 * None of them throws; failures come back as an error status, null or an empty list.
 */
package com.example.streamminiapp

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

/* ---------------- XTREAM PLAYER API ---------------- */
private fun get(host: String, user: String, pass: String, query: String = ""): String {
    val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
    val conn = URL("${host.trimEnd('/')}/player_api.php?username=${enc(user)}&password=${enc(pass)}$query").openConnection()
    // Both timeouts are in milliseconds and throw on expiry, which every caller catches.
    conn.connectTimeout = 10_000
    conn.readTimeout = 15_000
    return conn.getInputStream().bufferedReader().use { it.readText() }
}

private fun decodeBase64(text: String) = String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)

// A channel and a movie with the same id get different keys.
fun favKey(item: XtreamItem): String = "${item.type}:${item.id}"

// Checks the account, then reads the categories (id to name) and streams; on failure the lists are empty.
suspend fun fetchXtreamAll(host: String, user: String, pass: String): Triple<String, List<XtreamItem>, Map<String, String>> =
    withContext(Dispatchers.IO) {
        try {
            // A missing user_info or an auth other than 1 counts as wrong credentials; network and
            // JSON failures go to the catch instead.
            if (JSONObject(get(host, user, pass)).optJSONObject("user_info")?.optInt("auth") != 1) {
                return@withContext Triple("Login failed: wrong user name or password", emptyList(), emptyMap())
            }
            val categories = mutableMapOf<String, String>()
            val items = mutableListOf<XtreamItem>()
            val h = host.trimEnd('/')
            for ((kind, type) in listOf("live" to "LIVE", "vod" to "VOD", "series" to "SERIES")) {
                val cats = JSONArray(get(host, user, pass, "&action=get_${kind}_categories"))
                for (i in 0 until cats.length()) {
                    val c = cats.getJSONObject(i)
                    // One map serves all three kinds, so an id shared between kinds keeps the name
                    // read later.
                    categories[c.getString("category_id")] = c.getString("category_name")
                }
                val streams = JSONArray(get(host, user, pass, if (kind == "series") "&action=get_series" else "&action=get_${kind}_streams"))
                for (i in 0 until streams.length()) {
                    val o = streams.getJSONObject(i)
                    // Live id 103 becomes h/live/user/pass/103.ts, and a movie without
                    // container_extension ends in .mp4.
                    val id = o.getString(if (kind == "series") "series_id" else "stream_id")
                    // A series has no stream of its own, its episodes have.
                    val url = when (kind) {
                        "live" -> "$h/live/$user/$pass/$id.ts"
                        "vod" -> "$h/movie/$user/$pass/$id.${o.optString("container_extension", "mp4")}"
                        else -> ""
                    }
                    items += XtreamItem(id, o.optString("name"), url, o.optString(if (kind == "series") "cover" else "stream_icon"), o.optString("category_id"), type)
                }
            }
            // A failure in any of the six list requests drops everything read so far.
            Triple("Loaded ${items.size} items", items, categories)
        } catch (e: Exception) {
            Triple("Connection error: ${e.message ?: e.javaClass.simpleName}", emptyList(), emptyMap())
        }
    }

// The channel's current programme, or null when there is none.
fun fetchShortEpg(host: String, user: String, pass: String, streamId: String): EpgData? = try {
    JSONObject(get(host, user, pass, "&action=get_short_epg&stream_id=$streamId&limit=1"))
        .optJSONArray("epg_listings")?.optJSONObject(0)?.let {
            // Only the first listing is read. Title and description are base64 text decoded as
            // UTF-8, and a missing title or non-numeric timestamps make the result null.
            EpgData(decodeBase64(it.getString("title")), it.getString("start_timestamp").toLong(),
                it.getString("stop_timestamp").toLong(), decodeBase64(it.optString("description")))
        }
} catch (_: Exception) {
    null
}

// Every season's episodes with their stream urls; empty when the series can't be read.
suspend fun fetchSeriesEpisodes(host: String, user: String, pass: String, seriesId: String): List<Episode> =
    withContext(Dispatchers.IO) {
        try {
            val h = host.trimEnd('/')
            val seasons = JSONObject(get(host, user, pass, "&action=get_series_info&series_id=$seriesId")).getJSONObject("episodes")
            seasons.keys().asSequence().flatMap { key ->
                val arr = seasons.getJSONArray(key)
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    val id = o.getString("id")
                    val ext = o.optString("container_extension", "mp4")
                    // An episode's own season field wins over the numeric key, which wins over 0.
                    // For example, id 3201 with extension mkv plays from
                    // h/series/user/pass/3201.mkv.
                    Episode(id, o.optString("title"), ext, o.optInt("season", key.toIntOrNull() ?: 0), "$h/series/$user/$pass/$id.$ext")
                }
            }.toList()
        } catch (_: Exception) {
            emptyList()
        }
    }

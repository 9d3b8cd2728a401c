package com.example.streamminiapp

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/* ---------------- XTREAM PLAYER API ---------------- */
private fun getText(url: String): String {
    val conn = URL(url).openConnection() as HttpURLConnection
    conn.connectTimeout = 10_000
    conn.readTimeout = 15_000
    try {
        return conn.inputStream.bufferedReader().use { it.readText() }
    } finally {
        conn.disconnect()
    }
}

private fun apiUrl(host: String, user: String, pass: String): String =
    "${host.trimEnd('/')}/player_api.php?username=${URLEncoder.encode(user, "UTF-8")}&password=${URLEncoder.encode(pass, "UTF-8")}"

/**
 * One key for each type and id, so a channel and a movie with the same id stay apart.
 */
fun favKey(item: XtreamItem): String = "${item.type}:${item.id}"

/**
 * Checks the account, then reads the three category lists (id to name) and the three stream lists.
 * The message tells how it went; on failure the lists are empty.
 */
suspend fun fetchXtreamAll(host: String, user: String, pass: String): Triple<String, List<XtreamItem>, Map<String, String>> =
    withContext(Dispatchers.IO) {
        try {
            val api = apiUrl(host, user, pass)
            if (JSONObject(getText(api)).optJSONObject("user_info")?.optInt("auth") != 1) {
                return@withContext Triple("Login failed: wrong user name or password", emptyList(), emptyMap())
            }
            val categories = mutableMapOf<String, String>()
            for (kind in listOf("live", "vod", "series")) {
                val arr = JSONArray(getText("$api&action=get_${kind}_categories"))
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    categories[o.getString("category_id")] = o.getString("category_name")
                }
            }
            val h = host.trimEnd('/')
            val items = mutableListOf<XtreamItem>()
            for ((action, type) in listOf("get_live_streams" to "LIVE", "get_vod_streams" to "VOD", "get_series" to "SERIES")) {
                val arr = JSONArray(getText("$api&action=$action"))
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    val id = o.getString(if (type == "SERIES") "series_id" else "stream_id")
                    // A series has no stream of its own: its episodes have.
                    val url = when (type) {
                        "LIVE" -> "$h/live/$user/$pass/$id.ts"
                        "VOD" -> "$h/movie/$user/$pass/$id.${o.optString("container_extension", "mp4")}"
                        else -> ""
                    }
                    val icon = o.optString(if (type == "SERIES") "cover" else "stream_icon")
                    items += XtreamItem(id, o.optString("name"), url, icon, o.optString("category_id"), type)
                }
            }
            Triple("Loaded ${items.size} items", items, categories)
        } catch (e: Exception) {
            Triple("Connection error: ${e.message ?: e.javaClass.simpleName}", emptyList(), emptyMap())
        }
    }

/**
 * The channel's current programme, title and description decoded from base64; null when there is none.
 */
fun fetchShortEpg(host: String, user: String, pass: String, streamId: String): EpgData? = try {
    val listing = JSONObject(getText("${apiUrl(host, user, pass)}&action=get_short_epg&stream_id=$streamId&limit=1"))
        .optJSONArray("epg_listings")?.optJSONObject(0)
    listing?.let {
        EpgData(
            decodeBase64(it.optString("title")),
            it.getString("start_timestamp").toLong(),
            it.getString("stop_timestamp").toLong(),
            decodeBase64(it.optString("description"))
        )
    }
} catch (_: Exception) {
    null
}

private fun decodeBase64(text: String) = String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)

/**
 * Every season's episodes, each with its stream url; empty when the series can't be read.
 */
suspend fun fetchSeriesEpisodes(host: String, user: String, pass: String, seriesId: String): List<Episode> =
    withContext(Dispatchers.IO) {
        try {
            val seasons = JSONObject(getText("${apiUrl(host, user, pass)}&action=get_series_info&series_id=$seriesId"))
                .optJSONObject("episodes") ?: return@withContext emptyList()
            seasons.keys().asSequence().flatMap { key ->
                val arr = seasons.getJSONArray(key)
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    val id = o.getString("id")
                    val ext = o.optString("container_extension", "mp4")
                    Episode(id, o.optString("title"), ext, o.optInt("season", key.toIntOrNull() ?: 0),
                        "${host.trimEnd('/')}/series/$user/$pass/$id.$ext")
                }
            }.toList()
        } catch (_: Exception) {
            emptyList()
        }
    }

/*
 * Shows the loaded catalogue in an adaptive grid, narrowed first by tab, then by category, then by
 * search text. Tabs 0 to 2 pick items by type, tab 3 keeps those whose favKey is in favorites, and
 * any other index shows history as it stands. Live channels fill a whole grid line as a row with
 * their current programme, and everything else is a poster card. Both carry a star that toggles
 * the favourite.
 */
package com.example.streamminiapp

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * The when below maps these positions to content, so the order here must match it.
 */
private val TABS = listOf("Live", "Movies", "Series", "Favourites", "History")

@Composable
fun PlaylistScreen(vm: MainViewModel) {
    val context = LocalContext.current
    val onTab = when (vm.selectedTab) {
        0 -> vm.playlist.filter { it.type == "LIVE" }
        1 -> vm.playlist.filter { it.type == "VOD" }
        2 -> vm.playlist.filter { it.type == "SERIES" }
        3 -> vm.playlist.filter { favKey(it) in vm.favorites }
        else -> vm.history
    }
    // A null category lets every item through. The search is a case-insensitive substring match,
    // so an empty query keeps everything and NEWS keeps World News.
    val shown = onTab.filter {
        (vm.selectedCategoryId == null || it.categoryId == vm.selectedCategoryId) &&
            it.name.contains(vm.searchQuery, ignoreCase = true)
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(vm.status, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
            if (vm.loading) CircularProgressIndicator(Modifier.size(20.dp))
            TextButton({ vm.logout(context) }) { Text("Logout") }
        }
        PrimaryScrollableTabRow(selectedTabIndex = vm.selectedTab, edgePadding = 0.dp) {
            TABS.forEachIndexed { i, title ->
                // Categories belong to one tab, so a new tab starts on all of them.
                Tab(vm.selectedTab == i, { vm.selectedTab = i; vm.selectedCategoryId = null }, text = { Text(title) })
            }
        }
        OutlinedTextField(
            vm.searchQuery, { vm.searchQuery = it }, Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            label = { Text("Search") }, singleLine = true
        )

        /* ---------------- CATEGORIES ---------------- */
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), Arrangement.spacedBy(6.dp)) {
            FilterChip(vm.selectedCategoryId == null, { vm.selectedCategoryId = null }, { Text("All") })
            // The chips come from the current tab's items in first-seen order; an id with no entry
            // in categories shows as the raw id.
            onTab.map { it.categoryId }.distinct().forEach { id ->
                FilterChip(vm.selectedCategoryId == id, { vm.selectedCategoryId = id }, { Text(vm.categories[id] ?: id) })
            }
        }

        /* ---------------- GRID ---------------- */
        val history = vm.selectedTab == 4
        LazyVerticalGrid(GridCells.Adaptive(140.dp), Modifier.weight(1f)) {
            // The other tabs pass favKey as the key function, so a channel and a movie that share
            // an id still get different keys. Live cells span the whole line through maxLineSpan,
            // and the rest take one cell.
            items(
                count = shown.size,
                // History keeps index keys, so its newest entry stays the first in view.
                key = if (history) PlaylistDefaultItemKey(null) else PlaylistItemKeyLookup({ favKey(it as XtreamItem) }, shown),
                span = PlaylistItemSpan({ scope, it ->
                    if ((it as XtreamItem).type == "LIVE") GridItemSpan(scope.maxLineSpan) else GridItemSpan(1)
                }, shown),
                contentType = PlaylistItemContentType({ (it as XtreamItem).type }, shown)
            ) { index ->
                val item = shown[index]
                val open = if (history) PlayItemAction(vm, item, context) else PlayOrOpenAction(item, vm, context)
                // The star is passed as a composable slot so each layout places it itself; its
                // test tag is fav_ plus favKey, such as fav_LIVE:101.
                val favourite = @Composable {
                    TextButton(FavoriteToggleAction(vm, item, context), Modifier.testTag("fav_${favKey(item)}")) {
                        Text(if (favKey(item) in vm.favorites) "★" else "☆")
                    }
                }
                // A channel without an epgMap entry shows no programme title or progress bar.
                if (item.type == "LIVE") LiveRow(item, vm.epgMap[item.id], open, favourite) else PosterCard(item, open, favourite)
            }
        }
    }
}

/**
 * A full-width clickable row with a 48 dp icon, the name and, when epg is set, the programme title
 * with a progress bar, followed by the star at the end.
 */
@Composable
private fun LiveRow(item: XtreamItem, epg: EpgData?, open: () -> Unit, favourite: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = open).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(item.iconUrl, null, Modifier.size(48.dp).background(MaterialTheme.colorScheme.surfaceVariant))
        Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
            Text(item.name, style = MaterialTheme.typography.titleMedium)
            if (epg != null) {
                Text(epg.title, style = MaterialTheme.typography.bodySmall)
                // The lambda form reads getProgress at draw time rather than during composition.
                LinearProgressIndicator({ epg.getProgress() }, Modifier.fillMaxWidth().testTag("epg_${item.id}"))
            }
        }
        favourite()
    }
}

/**
 * A clickable card whose image is 1.5 times as wide as it is tall, so a 150 dp wide image is 100
 * dp high. Below it sit the name, on at most two lines, and the star.
 */
@Composable
private fun PosterCard(item: XtreamItem, open: () -> Unit, favourite: @Composable () -> Unit) {
    Card(Modifier.padding(6.dp).clickable(onClick = open)) {
        AsyncImage(
            item.iconUrl, null,
            Modifier.fillMaxWidth().aspectRatio(1.5f).background(MaterialTheme.colorScheme.surfaceVariant)
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.name, Modifier.weight(1f).padding(start = 8.dp), maxLines = 2)
            favourite()
        }
    }
}

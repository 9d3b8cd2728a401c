/*
 * Lists the selected series' episodes under season headings. The spinner shows while loading, and
 * "No episodes" appears only once loading has ended with an empty list. Each episode row plays
 * through PlayItemAction, using an XtreamItem built from the episode.
 */
package com.example.streamminiapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@Composable
fun SeriesDetailScreen(vm: MainViewModel) {
    val context = LocalContext.current
    val series = vm.selectedSeries
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(series?.name ?: "", style = MaterialTheme.typography.headlineSmall)
        if (vm.loading) CircularProgressIndicator()
        if (!vm.loading && vm.episodes.isEmpty()) Text("No episodes")
        LazyColumn {
            // toSortedMap orders seasons by number, so Season 1 comes before Season 2 whatever
            // order the episodes arrived in, while episodes keep their list order inside a season.
            // Header keys start with "season " so they differ from the episode-id keys in the same
            // list.
            vm.episodes.groupBy { it.season }.toSortedMap().forEach { (season, episodes) ->
                item(key = "season $season") {
                    Text("Season $season", Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleMedium)
                }
                items(episodes, key = { it.id }) { episode ->
                    // An episode plays as an item of its own, with the series' icon and category.
                    val item = XtreamItem(episode.id, episode.title, episode.url, series?.iconUrl ?: "", series?.categoryId ?: "", "SERIES")
                    Text(episode.title, Modifier.fillMaxWidth().clickable(onClick = PlayItemAction(vm, item, context)).padding(12.dp))
                }
            }
        }
    }
}

/*
 * init runs once with the activity context when StreamApp first enters composition. After that,
 * screen alone picks which of the four screens draws, and each is given the same view model.
 */
package com.example.streamminiapp

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Shows the view model's current screen; the system back goes through navigateBack.
 */
@Composable
fun StreamApp() {
    val vm: MainViewModel = viewModel()
    val context = LocalContext.current
    LaunchedEffect(Unit) { vm.init(context) }
    // The handler is always enabled, so back on any screen, login included, reaches navigateBack
    // instead of the activity's default handling.
    BackHandler { vm.navigateBack() }
    when (vm.screen) {
        Screen.LOGIN -> LoginScreen(vm)
        Screen.PLAYLIST -> PlaylistScreen(vm)
        Screen.PLAYER -> PlayerScreen(vm)
        Screen.SERIES_DETAIL -> SeriesDetailScreen(vm)
    }
}

/*
 * Uses the library's default dark and light schemes unchanged, re-read on each recomposition, and
 * leaves typography and shapes at MaterialTheme's defaults.
 */
package com.example.streamminiapp

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Material 3 colours, dark when the system is dark.
 */
@Composable
fun StreamMiniAppTheme(content: @Composable () -> Unit) {
    MaterialTheme(if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(), content = content)
}

/*
 * Entry activity that hands its whole window to Compose, placing StreamApp inside the app theme on
 * a full-size surface.
 */
package com.example.streamminiapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            StreamMiniAppTheme {
                // The Surface paints the theme's background color across the full window behind
                // StreamApp.
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    StreamApp()
                }
            }
        }
    }
}

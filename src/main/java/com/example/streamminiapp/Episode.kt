/*
 * Holds one episode's identifier, title, season number, file extension and playback address.
 */
package com.example.streamminiapp

data class Episode(
    val id: String,
    val title: String,
    val containerExtension: String,
    val season: Int,
    val url: String
)

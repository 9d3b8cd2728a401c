/*
 * Names the four distinct screens of the app as enum values.
 */
package com.example.streamminiapp

enum class Screen {
    LOGIN, PLAYLIST, PLAYER, SERIES_DETAIL
}

/*
 * Holds the server host and the credentials for one account.
 */
package com.example.streamminiapp

data class XtreamAccount(
    val host: String,
    val user: String,
    val pass: String
)

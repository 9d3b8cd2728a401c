/*
 * Holds one guide entry whose timestamps are epoch seconds, and reports the fraction of it already
 * elapsed.
 */
package com.example.streamminiapp

data class EpgData(
    val title: String,
    val startTimestamp: Long,
    val stopTimestamp: Long,
    val description: String = ""
) {
    fun getProgress(): Float {
        val now = System.currentTimeMillis() / 1000
        return when {
            now < startTimestamp -> 0f
            now > stopTimestamp -> 1f
            else -> {
                val elapsed = now - startTimestamp
                val duration = stopTimestamp - startTimestamp
                // Start 1000, stop 4600, now 1900 gives 900/3600 = 0.25.
                elapsed.toFloat() / duration.toFloat()
            }
        }
    }
}

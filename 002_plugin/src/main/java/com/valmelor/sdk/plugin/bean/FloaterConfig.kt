package com.valmelor.sdk.plugin.bean

/**
 * Server-chosen floater placement: gravity 1 docks left, 2 docks right; percent is the vertical
 * position as a percentage of the screen height.
 */
data class FloaterConfig(val gravity: Int, val percent: Int)

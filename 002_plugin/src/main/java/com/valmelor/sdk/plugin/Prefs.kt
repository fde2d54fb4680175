package com.valmelor.sdk.plugin

/**
 * The plugin's preferences; one file shared with the host-side name.
 */
typealias Prefs = com.valmelor.sdk.util.Preferences

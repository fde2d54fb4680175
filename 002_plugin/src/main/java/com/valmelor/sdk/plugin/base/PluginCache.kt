package com.valmelor.sdk.plugin.base

/**
 * `com.valmelor.sdk.plugin.PluginCache` under the `base` name: both read the one cached profile.
 */
object PluginCache {

    val userProfileOrNull: UserProfile?
        get() = com.valmelor.sdk.plugin.PluginCache.getInstance().userProfile

    /** For screens shown only after login. */
    val userProfile: UserProfile
        get() = userProfileOrNull ?: throw IllegalStateException("No user profile cached.")
}

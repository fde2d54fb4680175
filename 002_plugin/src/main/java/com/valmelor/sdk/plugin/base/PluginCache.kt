package com.valmelor.sdk.plugin.base

/**
 * The generation-A cache under the generation-B name: both read the one cached profile.
 */
object PluginCache {

    val userProfileOrNull: UserProfile?
        get() = com.valmelor.sdk.plugin.PluginCache.getInstance().userProfile

    /** For screens shown only after login. */
    val userProfile: UserProfile
        get() = userProfileOrNull ?: throw IllegalStateException("No user profile cached.")
}

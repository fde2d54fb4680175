package com.valmelor.sdk.plugin

import com.valmelor.sdk.plugin.bean.UserProfile
import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory cache for the whole process: the logged-in profile and untyped values by key.
 */
class PluginCache private constructor() {

    private val mValues = ConcurrentHashMap<String, Any>()

    @Volatile
    var userProfile: UserProfile? = null

    fun cacheUserProfile(profile: UserProfile) {
        userProfile = profile
    }

    fun get(key: String): Any? = mValues[key]

    fun put(key: String, value: Any) {
        mValues[key] = value
    }

    companion object {
        private val INSTANCE = PluginCache()

        @JvmStatic
        fun getInstance(): PluginCache = INSTANCE
    }
}

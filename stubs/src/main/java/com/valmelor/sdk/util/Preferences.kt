// Stand-in for the host SDK's Preferences: the plugin's one SharedPreferences file, "plugin_prefs".
package com.valmelor.sdk.util

import android.content.Context
import android.content.SharedPreferences
import com.valmelor.sdk.KYInnerApi

object Preferences {
    /** In the game activity's application context, read at each use. */
    val prefs: SharedPreferences
        @JvmName("prefs") get() = KYInnerApi.getInstance().gameActivity.applicationContext
            .getSharedPreferences("plugin_prefs", Context.MODE_PRIVATE)

    fun getPrefs(): SharedPreferences = prefs

    fun put(key: String, value: Long) = putLong(key, value)

    fun put(key: String, value: Boolean) = putBoolean(key, value)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
}

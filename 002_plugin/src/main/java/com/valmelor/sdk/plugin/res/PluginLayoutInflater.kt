package com.valmelor.sdk.plugin.res

import android.content.Context
import android.view.LayoutInflater

/**
 * Inflates with the given (plugin) context, so layout ids resolve against the plugin's resources.
 */
object PluginLayoutInflater {
    fun from(context: Context): LayoutInflater = LayoutInflater.from(context)
}

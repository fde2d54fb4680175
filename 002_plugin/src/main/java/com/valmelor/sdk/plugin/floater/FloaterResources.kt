/*
 * Inflates layouts with the login plugin's resources, so layout IDs resolve against that plugin's
 * own context rather than the host's.
 */
package com.valmelor.sdk.plugin.floater

import android.view.View
import android.view.ViewGroup
import com.didi.virtualapk.PluginManager
import com.didi.virtualapk.internal.LoadedPlugin
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.res.PluginLayoutInflater

object FloaterResources {

    private const val PLUGIN_NAME = "com.valmelor.sdk.plugin.login"

    fun inflate(
        layoutId: Int,
        root: ViewGroup? = null,
        attachToRoot: Boolean = false
    ): View {
        // The plugin is looked up on every call; if it is not loaded and this returns null, the
        // explicit non-null type makes Kotlin throw here.
        val loadedPlugin: LoadedPlugin = PluginManager.getInstance(ctx).getLoadedPlugin(PLUGIN_NAME)
        val context = loadedPlugin.pluginContext
        return PluginLayoutInflater.from(context).inflate(layoutId, root, attachToRoot)
    }
}

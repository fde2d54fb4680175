/*
 * Inflates layouts through the context of the plugin registered under PLUGIN_NAME, so layout ids
 * resolve against that plugin's resources.
 */
package com.valmelor.sdk.plugin.floater2

import android.view.View
import android.view.ViewGroup
import com.didi.virtualapk.PluginManager
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.res.PluginLayoutInflater

class FloaterResources {
    companion object {

        private const val PLUGIN_NAME = "com.valmelor.sdk.plugin.login"
        @JvmStatic
        fun inflate(layoutId: Int, root: ViewGroup? = null, attachToRoot: Boolean = false): View {
            val loadedPlugin = PluginManager.getInstance(ctx).getLoadedPlugin(PLUGIN_NAME)
            val pluginContext = loadedPlugin.pluginContext
            return PluginLayoutInflater.from(pluginContext).inflate(layoutId, root, attachToRoot)
        }
    }
}

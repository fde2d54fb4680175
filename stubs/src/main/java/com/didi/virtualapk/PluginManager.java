// Stand-in for VirtualAPK's PluginManager: the plugin runs in the host's own process here.
package com.didi.virtualapk;

import android.content.Context;

import com.didi.virtualapk.internal.LoadedPlugin;

public class PluginManager {
    private final Context context;

    private PluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PluginManager getInstance(Context context) {
        return new PluginManager(context);
    }

    public LoadedPlugin getLoadedPlugin(String packageName) {
        return new LoadedPlugin(context);
    }
}

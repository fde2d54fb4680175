// Stand-in for VirtualAPK's LoadedPlugin: its context is the application context of the host's process.
package com.didi.virtualapk.internal;

import android.content.Context;

public class LoadedPlugin {
    private final Context pluginContext;

    public LoadedPlugin(Context pluginContext) {
        this.pluginContext = pluginContext;
    }

    public Context getPluginContext() {
        return pluginContext;
    }
}

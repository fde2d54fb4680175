package com.valmelor.sdk.plugin.base

import android.content.Context
import android.os.Build
import com.valmelor.sdk.plugin.SDK
import com.valmelor.sdk.plugin.ctx

/**
 * The host's facts and actions under the names that code using the `base` package reads.
 */
object PluginHostCompat {

    /** The plugin's context, the same one `com.valmelor.sdk.plugin.ctx` holds. */
    val context: Context
        get() = ctx

    /** Set by the host when its game logs in through the official real-name endpoints (the `_gov` paths). */
    var useOfficialRealnameAuthApi = false

    /** The game's channel id, sent as "qid"; set by the host. */
    var channelId = ""

    /** Build values that emulator images report. */
    val isEmulator: Boolean
        get() = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
                Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
                Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"

    /** The orientation of the host's game activity, or of the plugin context when there is none. */
    val gameActivityOrientation: Int
        get() = (SDK.gameActivity ?: context).resources.configuration.orientation

    /** Refreshes the floater registered with the host (its badge and state). */
    fun updateFloater() {
        SDK.floater?.update()
    }
}

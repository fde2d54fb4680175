package com.valmelor.sdk.plugin.base

object Colors {
    /** The plugin's orange, as on the floater's border. */
    const val PRIMARY = 0xFFFF8200.toInt()
}

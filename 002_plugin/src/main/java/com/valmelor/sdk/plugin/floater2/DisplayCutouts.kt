package com.valmelor.sdk.plugin.floater2

import android.annotation.TargetApi
import android.graphics.Rect
import android.os.Build
import android.view.Window

/** Whether the window's screen has a display cutout (a notch); false while the window is not attached. */
@TargetApi(Build.VERSION_CODES.P)
internal fun hasDisplayCutout(window: Window?): Boolean =
    window?.decorView?.rootWindowInsets?.displayCutout != null

/** The cutout's bounding rectangle, in screen pixels, or null when there is none. */
@TargetApi(Build.VERSION_CODES.P)
internal fun getDisplayCutoutRect(window: Window?): Rect? =
    window?.decorView?.rootWindowInsets?.displayCutout?.boundingRects?.firstOrNull()

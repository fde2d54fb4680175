/*
 * Builds WindowManager layout params for two application-level windows: a square floater and a
 * full-width strip pinned to the bottom. Both start as not focusable and fullscreen, add
 * translucent bars on KitKat and later, use RGBA_8888, and pass through hookParams last. The
 * floater's start position comes from FloaterConfigCached when present, otherwise from defaults.
 * adaptiveCutoutMode can then move it in landscape. Screen sizes are in pixels, while floaterSize
 * and height are converted with DensityUtils.dip2px.
 */
package com.valmelor.sdk.plugin.floater2

import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import com.valmelor.sdk.plugin.login.FloaterConfigCached
import com.valmelor.sdk.util.DensityUtils

/**
 * Returns a new params object on each call. Position is set before adaptiveCutoutMode so the
 * cutout rule can overwrite y.
 */
fun newFloaterWindowLayoutParams(
    floaterSize: Int,
    screenWidth: Int,
    screenHeight: Int,
    orientation: Int,
    displayCutoutMode: Int,
    hasCutout: Boolean = false,
    cutoutRect: Rect? = null
): WindowManager.LayoutParams {
    val wmLp = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION)
    wmLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
        WindowManager.LayoutParams.FLAG_FULLSCREEN

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        wmLp.flags = wmLp.flags or
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // The cutout mode is applied only when the caller asks for SHORT_EDGES; any other value
        // keeps the platform default.
        if (displayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
            wmLp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    wmLp.format = PixelFormat.RGBA_8888
    wmLp.width = DensityUtils.dip2px(floaterSize)
    wmLp.height = DensityUtils.dip2px(floaterSize)
    // START or TOP makes x and y offsets from the top-left corner.
    wmLp.gravity = Gravity.START or Gravity.TOP
    val floaterConfig = FloaterConfigCached.get()
    // With no cached position, side is 1 (left) and percent is 50.
    val side: Int = floaterConfig?.gravity ?: 1
    val percent: Int = floaterConfig?.percent ?: 50
    // The two branches round differently: the cached path truncates a float, while the default
    // path uses integer division.
    if (floaterConfig != null) {
        // A cached side 1 (left) puts x at 0; any other side puts x at screenWidth.
        wmLp.x = if (side == 1) {
            0
        } else {
            screenWidth
        }
        // Centres the floater on percent of the height, e.g. 1000 * 0.30 - 48 / 2 = 276 at density 1.
        wmLp.y = (screenHeight * (percent / 100f) - DensityUtils.dip2px(floaterSize) / 2f).toInt()
    } else {
        wmLp.x = 0
        // Integer division, e.g. 1000 / 2 - 48 / 2 = 476 at density 1.
        wmLp.y = screenHeight / 2 - DensityUtils.dip2px(floaterSize) / 2
    }
    // side is passed even when it is the default, so the cutout rule can also apply when nothing
    // is cached.
    adaptiveCutoutMode(wmLp, floaterSize, side, orientation, hasCutout, cutoutRect)
    hookParams(wmLp)
    return wmLp
}

/** 仅横屏 */
private fun adaptiveCutoutMode(lp: WindowManager.LayoutParams, floaterSize: Int, gravity: Int, orientation: Int, hasCutout: Boolean = false, cutoutRect: Rect? = null) {
    if (gravity != 1) return
    if (hasCutout) {
        if (cutoutRect == null) return
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) return
        lp.y = cutoutRect.top - DensityUtils.dip2px(floaterSize)
    }
}

/**
 * SHORT_EDGES is set unconditionally on P and later. With gravity BOTTOM and zero offsets, the
 * strip sits on the bottom edge.
 */
fun newCloseFloaterWindowLayoutParams(screenWidth: Int, height: Int): WindowManager.LayoutParams {
    val wmLp = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION)
    wmLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        wmLp.flags = wmLp.flags or
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        wmLp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    wmLp.format = PixelFormat.RGBA_8888
    wmLp.width = screenWidth
    wmLp.height = DensityUtils.dip2px(height)
    wmLp.gravity = Gravity.BOTTOM
    wmLp.x = 0
    wmLp.y = 0
    hookParams(wmLp)
    return wmLp
}

/**
 * Reads the hidden PRIVATE_FLAG_NO_MOVE_ANIMATION constant by reflection and ORs it into
 * privateFlags, keeping existing bits. If a field is missing or inaccessible, the exception is
 * printed and the flags stay unchanged.
 */
private fun hookParams(params: WindowManager.LayoutParams) {
    try {
        val clz = Class.forName("android.view.WindowManager\$LayoutParams")
        val privateFlags = clz.getField("privateFlags")
        val flagNoMoveAnimation = clz.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION")
        val flag = flagNoMoveAnimation.getInt(params)
        val oldFlag = privateFlags.getInt(params)
        privateFlags.setInt(params, oldFlag or flag)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

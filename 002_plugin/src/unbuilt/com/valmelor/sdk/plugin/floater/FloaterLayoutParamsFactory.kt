/*
 * Builds WindowManager.LayoutParams for an in-app floating button and for a full-width close strip
 * along the bottom of the screen. The floater builder places the window from the stored floater
 * config, using a side flag and a vertical percent, or falls back to a centred left-edge spot. A
 * landscape display cutout can then override that vertical position. Both builders finish by using
 * reflection to add a private no-move-animation flag, and any failure there is ignored.
 */
package com.valmelor.sdk.plugin.floater

import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.WindowManager

import com.valmelor.sdk.plugin.base.Configurations
import com.valmelor.sdk.util.dp

/**
 * 创建浮标的布局参数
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
    val layoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.TYPE_APPLICATION
    )

    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_FULLSCREEN

    // The translucent status and navigation flags are only added from API 19, the level that
    // introduced them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
    }

    // The cutout mode is set only when the caller asks for short edges on API 28 or later;
    // otherwise the window keeps its default cutout mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && displayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
        layoutParams.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }

    layoutParams.format = PixelFormat.RGBA_8888
    layoutParams.width = floaterSize.dp
    layoutParams.height = floaterSize.dp
    layoutParams.gravity = Gravity.START or Gravity.TOP


    // 浮标停靠方向：1 为左侧
    val floaterConfig = Configurations.get()?.floaterConfig
    // These defaults reach only adaptiveCutoutMode, because the positioning branch below ignores
    // them when there is no config.
    var gravity = floaterConfig?.gravity ?: 1
    var percent = floaterConfig?.percent ?: 50

    if (floaterConfig != null) {
        // A gravity of 1 pins the window to x 0, and any other value sets x to the full screen
        // width.
        layoutParams.x = if (gravity == 1) 0 else screenWidth
        // Example: height 1920, percent 50, size 48 gives 960 - 24 = 936 at density 1.
        layoutParams.y = (screenHeight * (percent / 100f) -
                (floaterSize.dp / 2f)).toInt()
    } else {
        // Without a config the floater is vertically centred with integer division; for example,
        // height 1920 and a 96 px floater give 960 - 48 = 912.
        layoutParams.x = 0
        layoutParams.y = screenHeight / 2 - (floaterSize.dp / 2)
    }

    // This runs after the positioning step, so its y value replaces the one computed above.
    adaptiveCutoutMode(
        layoutParams,
        floaterSize,
        gravity,
        orientation,
        hasCutout,
        cutoutRect
    )

    // 禁用悬浮窗移动动画
    hookParams(layoutParams)

    return layoutParams
}

private fun adaptiveCutoutMode(
    lp: WindowManager.LayoutParams,
    floaterSize: Int,
    gravity: Int,
    orientation: Int,
    hasCutout: Boolean = false,
    cutoutRect: Rect? = null
) {
    // The override applies only in landscape with gravity 1 and a known cutout rect. It lifts the
    // floater one height above the cutout, so top 400 and 48 px give y 352.
    if (gravity == 1 && hasCutout && cutoutRect != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
        lp.y = cutoutRect.top - floaterSize.dp
    }
}

/**
 * 创建关闭浮标的布局参数
 */
fun newCloseFloaterWindowLayoutParams(
    screenWidth: Int,
    height: Int
): WindowManager.LayoutParams {
    val layoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.TYPE_APPLICATION
    )
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_FULLSCREEN
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
    }
    // Unlike the floater, the close strip always requests short-edge cutout layout on API 28 and
    // later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        layoutParams.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    layoutParams.format = PixelFormat.RGBA_8888
    // The width is already in pixels, while the height passes through dp.
    layoutParams.width = screenWidth
    layoutParams.height = height.dp
    layoutParams.gravity = Gravity.BOTTOM
    layoutParams.x = 0
    layoutParams.y = 0

    // 禁用悬浮窗移动动画
    hookParams(layoutParams)

    return layoutParams
}

/**
 * Both fields are read by reflection, and the private flag is ORed into privateFlags. Any
 * exception is printed, and the params are left unchanged.
 */
private fun hookParams(params: WindowManager.LayoutParams) {
    try {
        val clazz = Class.forName("android.view.WindowManager\$LayoutParams")
        val privateFlags = clazz.getField("privateFlags")
        val noMoveAnimation = clazz.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION")
        val oldFlags = privateFlags.getInt(params)
        val newFlags = noMoveAnimation.getInt(params)
        privateFlags.setInt(params, oldFlags or newFlags)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

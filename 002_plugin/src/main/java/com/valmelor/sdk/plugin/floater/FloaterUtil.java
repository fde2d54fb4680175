/*
 * Builds the WindowManager parameters for the two floater windows. One is a 44dp ball window
 * placed from the cached floater config. The other is a full-width strip at the bottom of the
 * screen for the hidden icon. Both use the same flags, application window type and RGBA format,
 * and both go through hookParams to turn off the move animation.
 */
package com.valmelor.sdk.plugin.floater;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.valmelor.sdk.plugin.PluginCache;
import com.valmelor.sdk.plugin.bean.FloaterConfig;
import com.valmelor.sdk.util.DensityUtils;

import java.lang.reflect.Field;

class FloaterUtil {

    static WindowManager.LayoutParams createFloaterLayoutParams(PluginFloater floater) {
        // 获取悬浮球设置
        FloaterConfig config = (FloaterConfig) PluginCache.getInstance().get("FLOATER_CONFIG");

        // 浮标的矩形位置参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;

        // 设置浮动窗口长宽
        params.width = DensityUtils.dip2px(44);
        params.height = DensityUtils.dip2px(44);
        // With LEFT|TOP gravity, x and y are offsets of the window's top-left corner from the
        // screen's top-left. FloaterView's drag and edge code relies on this.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // 设置初始浮动窗口位置
        if (config == null) {
            params.x = 0;
            // With no config, the ball sits at the left edge with its centre at half the screen
            // height. Subtracting 22dp, which is half of the 44dp size, turns that centre line
            // into a top offset.
            params.y = floater.mScreenHeight / 2 - DensityUtils.dip2px(22);
        } else {
            // 悬浮球方位
            int gravity = config.getGravity();
            // 悬浮球高度比例
            int percent = config.getPercent();

            // 方位为 1 时贴左边,否则贴右边
            params.x = gravity == 1 ? 0 : floater.mScreenWidth;
            // percent is applied as a fraction of the screen height. For example, a height of 1920
            // and a percent of 30 give y = 576. Subtracting 22dp then centres the ball on that
            // line.
            int y = (int) (floater.mScreenHeight * (percent / 100f));
            params.y = y - DensityUtils.dip2px(22);
        }

        // 关闭浮动窗口移动时的动画效果
        hookParams(params);
        return params;
    }

    static WindowManager.LayoutParams createHiddenLayoutParams(PluginFloater floater) {
        // 隐藏图标的矩形位置参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;

        // 设置隐藏图标窗口位置
        params.x = 0;
        params.y = 0;
        // With BOTTOM gravity and zero offsets, the 80dp-tall strip lies flush with the bottom of
        // the screen across its full measured width.
        params.gravity = Gravity.BOTTOM;

        // 设置隐藏图标窗口长宽
        params.width = floater.mScreenWidth;
        params.height = DensityUtils.dip2px(80);

        // 关闭浮动窗口移动时的动画效果
        hookParams(params);

        return params;
    }

    /**
     * Reads the int constant PRIVATE_FLAG_NO_MOVE_ANIMATION by reflection and ORs it into
     * privateFlags. The many updateViewLayout calls during a drag then move the window without
     * animation. If either field cannot be found or accessed, the exception is printed and params
     * keeps its old flags.
     */
    private static void hookParams(WindowManager.LayoutParams params) {
        // 关闭浮动窗口移动时的动画效果
        try {
            Class<?> clazzParams = Class.forName("android.view.WindowManager$LayoutParams");
            Field privateFlags = clazzParams.getField("privateFlags");
            Field noMoveAnim = clazzParams.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");

            int flags = privateFlags.getInt(params);
            int animFlag = noMoveAnim.getInt(params);
            privateFlags.setInt(params, flags | animFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

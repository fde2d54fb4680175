/*
 * Draws the drop target that appears as a separate window while the floating ball is being
 * dragged. PluginFloater creates it once and attaches it when a drag has lasted a second. It
 * detaches it on release. FloaterView compares its own rectangle with getLocationRect and calls
 * active or inactive to swap the icon. The attached flag guards both window calls, so a repeated
 * attach or detach does nothing.
 */
package com.valmelor.sdk.plugin.floater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valmelor.sdk.plugin.floater2.FloaterResources;
import com.valmelor.sdk.plugin.login.R;
import com.valmelor.sdk.util.DensityUtils;

@SuppressLint("ViewConstructor")
class FloaterHiddenView extends LinearLayout {

    private PluginFloater floater;

    private ImageView mHiddenImageView;

    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager windowManager;

    // 隐藏图标尺寸
    private int mHiddenImageSize = DensityUtils.dip2px(44);

    // 是否已经渲染到屏幕上
    private boolean attached = false;

    FloaterHiddenView(@NonNull Context context, PluginFloater floater) {
        super(context);

        this.floater = floater;

        // 准备窗口布局参数
        mLayoutParams = FloaterUtil.createHiddenLayoutParams(floater);
        // The layout is inflated directly into this view, and the image is then found inside it.
        // The window parameters are built once here and reused on every attach.
        mHiddenImageView = createHiddenView().findViewById(R.id.hiddenImageView);
    }

    @SuppressLint("InflateParams")
    private View createHiddenView() {
        return FloaterResources.inflate(R.layout.plugin_floater_hidden, this, true);
    }

    void attachToWindow(WindowManager windowManager) {
        if (!attached) {
            this.windowManager = windowManager;
            // Adds the window using the stored bottom-strip parameters. The flag is set only after
            // addView, so isAttached reports true only once the window exists.
            windowManager.addView(this, mLayoutParams);
            attached = true;
        }
    }

    void detachFromWindow(WindowManager windowManager) {
        if (attached) {
            this.windowManager = null;
            // Removes the window through the WindowManager that was passed in, not the stored
            // field, which is cleared just above.
            windowManager.removeView(this);
            attached = false;
        }
    }

    Rect getLocationRect() {
        int[] point = new int[2];
        mHiddenImageView.getLocationOnScreen(point);
        // Builds a square of the fixed 44dp size from the image's top-left corner on screen.
        // FloaterView uses the same size for the ball, so the two rectangles are comparable.
        return new Rect(point[0], point[1], point[0] + mHiddenImageSize, point[1] + mHiddenImageSize);
    }

    void active() {
        mHiddenImageView.setImageResource(R.drawable.plugin_ic_floater_hidden_active);
    }

    void inactive() {
        mHiddenImageView.setImageResource(R.drawable.plugin_ic_floater_hidden_normal);
    }

    boolean isAttached() {
        return attached;
    }

}

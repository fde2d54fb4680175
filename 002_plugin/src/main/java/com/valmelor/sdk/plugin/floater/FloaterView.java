/*
 * Implements the draggable floating ball as its own application window. A press cancels the
 * half-hide and restores full opacity. A drag moves the window under the finger through
 * updateLocation, and after one second it asks PluginFloater to show the hidden-icon target and to
 * light it while the two overlap. On release the ball animates to the nearest edge, a drop on the
 * target opens the hide dialog, and the target is removed. A tap opens the user-center activity.
 * The WindowManager from attachToWindow must be held before any movement.
 */
package com.valmelor.sdk.plugin.floater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.valmelor.sdk.plugin.PluginCache;
import com.valmelor.sdk.plugin.PluginFieldsKt;
import com.valmelor.sdk.plugin.bean.FloaterConfig;
import com.valmelor.sdk.plugin.floater2.FloaterResources;
import com.valmelor.sdk.plugin.login.R;
import com.valmelor.sdk.plugin.widget.CircleImageView;
import com.valmelor.sdk.util.DensityUtils;
import com.valmelor.sdk.util.Logger;

/**
 * 悬浮球
 */

@SuppressLint("ViewConstructor")
class FloaterView extends FrameLayout implements GestureDetector.OnGestureListener {

    /**
     * These are the edges the ball can snap to; no bottom edge is ever chosen.
     */
    public enum EdgeDirection {
        TOP, LEFT, RIGHT
    }

    private static final String TAG = "FloaterView";

    private static final int FLOATER_SIZE = DensityUtils.dip2px(44);
    /**
     * Half the 44dp size. It is the distance of the half-hide slide, so half the ball stays
     * visible.
     */
    private static final int HALF_WIDTH = DensityUtils.dip2px(22);

    private WindowManager.LayoutParams mWMLayoutParams;
    private WindowManager windowManager;

    private PluginFloater mFloater;

    /**
     * Holds the edge the ball last snapped to. It sets the axis and sign of the half-hide slide.
     */
    private EdgeDirection mLastEdgeDirection = EdgeDirection.LEFT;

    // 是否在滑动中
    private boolean mDragged;

    /**
     * Set on every press and compared in onScroll to decide when a drag has lasted long enough to
     * show the hidden icon.
     */
    private long mDownTimestamp;

    private Animator mHalfHideAnimator;
    private GestureDetector gestureDetector;

    private View mBadgeView;

    // 是否已经渲染到屏幕上
    private boolean mAttached = false;

    @SuppressLint("InflateParams")
    FloaterView(@NonNull Context context, PluginFloater floater) {
        super(context);

        mFloater = floater;

        // 悬浮球位置/行为
        mWMLayoutParams = FloaterUtil.createFloaterLayoutParams(floater);

        // Inflated without a parent and then added with MATCH_PARENT, so the icon fills the 44dp
        // window.
        View container = FloaterResources.inflate(R.layout.plugin_floater, null, false);

        // 设置悬浮球图标样式
        CircleImageView iv = container.findViewById(R.id.floater_icon);
        iv.setBorderColor(Color.parseColor("#ff8200"));
        iv.setFillColor(Color.parseColor("#95000000"));
        iv.setBorderWidth(DensityUtils.dip2px(1));
        mBadgeView = container.findViewById(R.id.floater_badge);

        // 设置角标
        if (PluginFieldsKt.getUNREAD() > 0) {
            mBadgeView.setVisibility(View.VISIBLE);
        }

        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gestureDetector = new GestureDetector(context, this);

        // 获取悬浮球方位设置,方位为 2 时贴右边
        FloaterConfig config = (FloaterConfig) PluginCache.getInstance().get("FLOATER_CONFIG");
        // Only gravity 2 starts on the right. Any other value, or no config, keeps LEFT, which
        // sets the direction of the first half-hide.
        if (config != null && config.getGravity() == 2) {
            mLastEdgeDirection = EdgeDirection.RIGHT;
        }
    }

    /**
     * 添加到屏幕上
     */
    void attachToWindow(WindowManager windowManager) {
        if (!mAttached) {
            this.windowManager = windowManager;
            windowManager.addView(this, mWMLayoutParams);
            mAttached = true;
            // The ball starts half-hidden once it is shown, after the animator's start delay.
            startHalfHide();
        }
    }

    /**
     * 从屏幕上删除
     */
    void detachFromWindow(WindowManager windowManager) {
        if (mAttached) {
            windowManager.removeView(this);
            mAttached = false;
        }
        // Cleared even if the view was not attached. updateLocation must not run again until the
        // next attach.
        this.windowManager = null;
    }

    /**
     * 刷新角标
     */
    void update() {
        mBadgeView.setVisibility(PluginFieldsKt.getUNREAD() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // 记录按下时间
        mDownTimestamp = System.currentTimeMillis();

        // Cancelling fires onAnimationEnd, which sets alpha to 0.3. That is why the alpha reset
        // below comes after the cancel.
        if ((mHalfHideAnimator != null) && mHalfHideAnimator.isStarted()) {
            mHalfHideAnimator.cancel();
        }

        // Undoes any half-hide slide so the ball is fully visible while it is touched.
        if (getTranslationX() != 0) {
            setTranslationX(0);
        }

        if (getTranslationY() != 0) {
            setTranslationY(0);
        }

        if (getAlpha() < 1.0f) {
            setAlpha(1.0f);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {

            Intent intent = new Intent();
            // Starts the activity by class name through the plugin context. NEW_TASK allows the
            // start even if that context is not an activity. Any failure is only printed.
            intent.setClassName(PluginFieldsKt.getCtx(), "com.valmelor.sdk.plugin.center.UserCenterActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PluginFieldsKt.getCtx().startActivity(intent);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The tap's onDown stopped the half-hide, so it is restarted here.
        startHalfHide();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // nothing
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // 认为发生了滑动
        mDragged = true;

        int rawX = (int) e2.getRawX();
        int rawY = (int) e2.getRawY();

        // Centres the window on the finger. For example, rawX 540 and a width of 132 give x = 474.
        // Raw screen coordinates are used because the view itself moves with each update.
        updateLocation(rawX - getWidth() / 2, rawY - getHeight() / 2);

        // 当拖动超过1S时,显示隐藏图标
        long timestamp = System.currentTimeMillis();
        // The time is measured from the press, not from the start of the drag. Past one second,
        // every scroll re-checks the overlap, and showHidden attaches only the first time.
        if (timestamp - mDownTimestamp >= 1000) {

            mFloater.showHidden();

            if (intersectWithHidden()) {
                // 悬浮球与隐藏图标重合
                mFloater.activeHidden();
            } else {
                // 悬浮球与隐藏图标分离
                mFloater.inactiveHidden();
            }
        }

        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP is handled before the detector sees it, so the edge return and drop handling
        // run before any onSingleTapUp.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 手指松开时
            if (mDragged) {
                // 回到边缘
                backToEdge();
                mDragged = false;
            }
            onTouchUp();
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 开始半隐藏动画
     */
    private void startHalfHide() {
        // Cancelling first lets the old animator's end listener run before it is replaced, so only
        // one slide is ever pending.
        if (mHalfHideAnimator != null) {
            mHalfHideAnimator.cancel();
        }
        switch (mLastEdgeDirection) {
            case TOP:
                mHalfHideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, -HALF_WIDTH);
                break;
            case LEFT:
                // 悬浮球左移,只露出半边
                mHalfHideAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, -HALF_WIDTH);
                break;
            case RIGHT:
                mHalfHideAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, HALF_WIDTH);
                break;
        }
        mHalfHideAnimator.setDuration(150);
        // Keeps the ball fully shown for 1.5 s. An onDown within that time cancels the slide.
        mHalfHideAnimator.setStartDelay(1500);
        mHalfHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs when the animator is cancelled, so a cancelled slide still leaves
                // alpha at 0.3 until onDown restores it.
                setAlpha(0.3f);
            }
        });
        mHalfHideAnimator.start();
    }

    /**
     * 回到屏幕边缘
     */
    private void backToEdge() {
        // Distances from the window's top-left to the left, right and top edges. For example, a
        // screen 1080 wide, width 132, x 100 and y 800 give left 100, right 848 and top 800, so
        // LEFT is chosen.
        int x = mWMLayoutParams.x;
        int y = mWMLayoutParams.y;

        int left = x;
        int right = mFloater.mScreenWidth - x - getWidth();
        int top = y;

        // 查找贴边方向
        EdgeDirection backEdgeDirection = calculateBackEdgeDirection(left, right, top);
        mLastEdgeDirection = backEdgeDirection;

        ValueAnimator va = null;
        switch (backEdgeDirection) {
            case TOP:
                va = ValueAnimator.ofInt(top, 0);
                break;
            case LEFT:
                va = ValueAnimator.ofInt(left, 0);
                break;
            case RIGHT:
                va = ValueAnimator.ofInt(left, mFloater.mScreenWidth - getWidth());
                break;
        }
        va.setDuration(200);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        // Only the axis toward the chosen edge animates. The other axis stays at the starting left
        // or top captured above.
        va.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            if (mLastEdgeDirection == EdgeDirection.LEFT || mLastEdgeDirection == EdgeDirection.RIGHT) {
                updateLocation(value, top);
            } else {
                updateLocation(left, value);
            }
        });
        va.start();
        // Starts together with the 200 ms edge animation, but its 1500 ms delay lets the return
        // finish first. It then slides toward the direction just stored.
        startHalfHide();
    }

    /**
     * 触摸结束时.
     * 1. 如果结束位置和隐藏图标重合,则弹出提示框,确认后隐藏悬浮球
     * 2. 移除隐藏图标
     */
    private void onTouchUp() {
        // A drag shorter than a second never attached the icon, so a quick release can never count
        // as a drop.
        if (mFloater.isHiddenAttached() && intersectWithHidden()) {
            // 如果和隐藏图标重合,关闭悬浮球
            Logger.d(TAG, "onTouchUp: 隐藏悬浮球");
            // 查找宿主Activity
            Activity act = PluginFieldsKt.getSDK().getGameActivity();

            // Without a host activity no dialog appears and the ball stays visible.
            if (act != null) {
                Logger.d(TAG, "onTouchUp: find game act.");
                // 弹出提示框
                FloaterHideTipDialog dialog = FloaterHideTipDialog.Companion.newInstance();
                dialog.setOnHideListener(() -> {
                    // 回调完成时,隐藏悬浮球
                    setVisibility(GONE);
                });
                dialog.show(act.getFragmentManager());
            }
        }
        // Runs on every release. Detaching does nothing if the icon was never attached.
        mFloater.hideHidden();
    }

    /**
     * 刷新位置
     *
     * @param x x
     * @param y y
     */
    private void updateLocation(int x, int y) {
        mWMLayoutParams.x = x;
        mWMLayoutParams.y = y;
        // Requires the WindowManager stored by attachToWindow. It is null before attach and after
        // detach.
        windowManager.updateViewLayout(this, mWMLayoutParams);
    }

    /**
     * 判断悬浮球和隐藏图标是否有重叠部分.
     */
    private boolean intersectWithHidden() {
        Rect hiddenRect = mFloater.getHiddenImageLocation();
        Rect floaterIconRect = getLocationRect();
        // Rect.intersect also shrinks floaterIconRect to the overlap. Nothing else holds that
        // rectangle, so the change goes unseen.
        return floaterIconRect.intersect(hiddenRect);
    }

    /**
     * 获取控件在屏幕上的位置矩形
     *
     * @return Rect
     */
    private Rect getLocationRect() {
        int[] point = new int[2];
        getLocationOnScreen(point);
        // Uses the fixed 44dp size rather than the measured width, matching the window size set in
        // FloaterUtil.
        return new Rect(point[0], point[1], point[0] + FLOATER_SIZE, point[1] + FLOATER_SIZE);
    }

    /**
     * 选择悬浮球贴边方向
     *
     * @param left   left
     * @param right  right
     * @param top    top
     * @return EdgeDirection
     */
    private EdgeDirection calculateBackEdgeDirection(int left, int right, int top) {
        // Strict comparisons send ties to the final LEFT branch. For example, left 500, right 500
        // and top 900 return LEFT, and so do three equal distances.
        if (left < top && left < right) {
            return EdgeDirection.LEFT;
        } else if (right < left && right < top) {
            return EdgeDirection.RIGHT;
        } else if (top < left && top < right) {
            return EdgeDirection.TOP;
        } else {
            return EdgeDirection.LEFT;
        }
    }
}

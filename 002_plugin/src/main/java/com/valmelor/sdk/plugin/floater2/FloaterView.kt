package com.valmelor.sdk.plugin.floater2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import com.valmelor.sdk.plugin.UNREAD
import com.valmelor.sdk.plugin.login.FloaterConfigCached
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.plugin.widget.CircleImageView
import com.valmelor.sdk.util.DensityUtils
import com.valmelor.sdk.util.Logger

class FloaterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), GestureDetector.OnGestureListener {

    companion object {

        private const val TAG = "FloaterView"

        /**
         * Gravity from the last drag, kept across instances so a recreated floater returns to the
         * same edge; 0 means none is stored, since the START, END and TOP constants are all
         * positive.
         */
        private var sCachedGravity = 0

        fun cleanCacheGravity() {
            Logger.d(TAG, "cleanCacheGravity")
            sCachedGravity = 0
        }
    }

    private var mMotionEventListener: OnMotionEventListener? = null
    private val mGestureDetector: GestureDetector

    private var mLastGravity: Int

    private var mDownTimestamp: Long = 0L

    private val mMessageBadge: View

    private var mDragged = false

    private var mHalfHideAnimator: Animator? = null

    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private var mScreenOrientation = Configuration.ORIENTATION_PORTRAIT

    private var mHasDisplayCutout = false
    private var mDisplayCutoutRect: Rect? = null

    private var mScreenRotation = 0

    init {
        FloaterResources.inflate(R.layout.plugin_floater, this, true)

        val imageView: CircleImageView = findViewById(R.id.floater_icon)
        imageView.setBorderColor(Color.parseColor("#ff8200"))
        imageView.setFillColor(Color.parseColor("#95000000"))
        imageView.setBorderWidth(DensityUtils.dip2px(1f))


        mMessageBadge = findViewById(R.id.floater_badge)
        if (UNREAD > 0) {
            mMessageBadge.visibility = View.VISIBLE
        }

        mGestureDetector = GestureDetector(context, this)

        mLastGravity = Gravity.START

        Logger.d(TAG, "FloaterView: sCachedGravity = $sCachedGravity")

        // A gravity stored by an earlier drag takes precedence over the configured starting side.
        if (sCachedGravity > 0) {
            mLastGravity = sCachedGravity
        } else {
            val floaterConfig = FloaterConfigCached.get()
            if (floaterConfig == null) {
                Logger.d(TAG, "FloaterView: FloaterConfigCached is null.")
            } else {
                Logger.d(TAG, "FloaterView:  FloaterConfigCached not null.")
            }

            // gravity 2 means the floater starts on the right edge
            if (floaterConfig != null && floaterConfig.gravity == 2) {
                mLastGravity = Gravity.END
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ACTION_UP is checked before the detector runs, so snapping back and onTouchUp happen for
        // every release; snapping back happens only if a scroll occurred.
        if (event.action == MotionEvent.ACTION_UP) {
            if (mDragged) {
                backToEdge()
                mDragged = false
            }
            mMotionEventListener?.onTouchUp()
        }

        return mGestureDetector.onTouchEvent(event)
    }

    /**
     * Returning true is needed so the detector keeps receiving the rest of the gesture.
     */
    override fun onDown(e: MotionEvent): Boolean {
        mDownTimestamp = System.currentTimeMillis()

        // Stops a pending half-hide and restores full position and opacity, so a touch always
        // starts on a fully visible floater.
        mHalfHideAnimator?.takeIf { it.isStarted }?.cancel()

        if (translationX != 0F) {
            translationX = 0F
        }
        if (translationY != 0F) {
            translationY = 0F
        }
        if (alpha < 1F) {
            alpha = 1F
        }

        return true
    }

    override fun onShowPress(e: MotionEvent) = Unit

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        mMotionEventListener?.onClick()
        startHalfHide()
        return true
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        mDragged = true

        // Raw coordinates are screen-based; subtracting half the size keeps the floater centred
        // under the finger.
        val absX = e2.rawX.toInt()
        val absY = e2.rawY.toInt()

        mMotionEventListener?.onLocationChange(absX - width / 2, absY - height / 2)

        val currentTimestamp = System.currentTimeMillis()
        // Fires on every scroll event once 1000 ms have passed since the down event, not just once
        // per gesture.
        if (currentTimestamp - mDownTimestamp >= 1000) {
            mMotionEventListener?.onLongDrag()
        }

        return true
    }

    override fun onLongPress(e: MotionEvent) = Unit

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float) = false

    fun setMotionEventListener(listener: OnMotionEventListener) {
        mMotionEventListener = listener
    }

    /**
     * After 1500 ms the floater slides 22 dp past its edge over 150 ms, then drops to 30% opacity.
     * Any other gravity gets no animation and stays fully visible.
     */
    fun startHalfHide() {
        mHalfHideAnimator?.cancel()

        val offset = DensityUtils.dip2px(22f).toFloat()
        mHalfHideAnimator = when (mLastGravity) {
            Gravity.START -> ObjectAnimator.ofFloat(this, "translationX", 0f, -offset)
            Gravity.END -> ObjectAnimator.ofFloat(this, "translationX", 0f, offset)
            Gravity.TOP -> ObjectAnimator.ofFloat(this, "translationY", 0f, -offset)
            else -> null
        }

        mHalfHideAnimator?.let { animator ->
            animator.duration = 150L
            animator.startDelay = 1500L
            animator.addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator?) {
                    setAlpha(0.3F)
                }
            })
            animator.start()
        }
    }

    /**
     * Uses a fixed 44 dp square at the on-screen position, not the measured size.
     */
    private fun getLocationRect(): Rect {
        val loc = IntArray(2)
        getLocationOnScreen(loc)
        return Rect(loc[0], loc[1], loc[0] + DensityUtils.dip2px(44F), loc[1] + DensityUtils.dip2px(44F))
    }

    fun setScreenSize(w: Int, h: Int) {
        mScreenWidth = w
        mScreenHeight = h
    }

    fun setScreenOrientation(orientation: Int) {
        mScreenOrientation = orientation
    }

    fun setHasDisplayCutout(hasDisplayCutout: Boolean) {
        mHasDisplayCutout = hasDisplayCutout
    }

    fun setDisplayCutoutRect(rect: Rect?) {
        mDisplayCutoutRect = rect
    }

    fun onScreenRotationChanged(rotation: Int) {
        if (mScreenRotation != rotation) {
            mScreenRotation = rotation
        }
    }

    fun setBadgeVisibility(visible: Boolean) {
        mMessageBadge.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 判断悬浮窗是否位于某一矩形
     */
    fun checkIntersect(rect: Rect): Boolean {
        val locationRect = getLocationRect()
        // Rect.intersect narrows the fresh location rect only; the passed rect is left unchanged.
        return locationRect.intersect(rect)
    }

    private fun backToEdge() {
        val locX = getLocationX()
        val locY = getLocationY()
        val rightMargin = getScreenWidth() - locX - width

        // Shared by both update listeners, so each callback reports the latest value of both axes.
        var newX = locX
        var newY = locY

        val gravity = calculateGravity(locX, rightMargin, locY)
        mLastGravity = gravity
        sCachedGravity = gravity
        val animX = when (gravity) {
            Gravity.TOP -> {
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT && mHasDisplayCutout && mDisplayCutoutRect != null) {
                    val left = mDisplayCutoutRect!!.left
                    val right = mDisplayCutoutRect!!.right
                    // Pushes the floater sideways out of a top cutout. Example: cutout 400..680,
                    // width 100, locX 450 on a 1080 wide screen gives stopX 300.
                    if (left <= locX && right > locX) {
                        val stopX = if (locX < mScreenWidth / 2) mDisplayCutoutRect!!.left - width else mDisplayCutoutRect!!.right
                        ValueAnimator.ofInt(locX, stopX)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            Gravity.START -> ValueAnimator.ofInt(locX, 0)
            Gravity.END -> ValueAnimator.ofInt(locX, getScreenWidth() - width)
            else -> null
        }
        animX?.addUpdateListener { animation ->
            newX = animation.animatedValue as Int
            mMotionEventListener?.onLocationChange(newX, newY)
        }

        val animY = when (gravity) {
            Gravity.TOP -> ValueAnimator.ofInt(locY, 0)
            Gravity.START -> {
                // In landscape the cutout is on the left edge at ROTATION_90 and on the right at
                // ROTATION_270, so each edge avoids it only for its matching rotation.
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && mHasDisplayCutout && mDisplayCutoutRect != null
                    && mScreenRotation == Surface.ROTATION_90
                ) {
                    val top = mDisplayCutoutRect!!.top
                    val bottom = mDisplayCutoutRect!!.bottom
                    if (top <= locY && bottom > locY) {
                        val stopY = if (locY < mScreenHeight / 2) mDisplayCutoutRect!!.top - width else mDisplayCutoutRect!!.bottom
                        ValueAnimator.ofInt(locY, stopY)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            Gravity.END -> {
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && mHasDisplayCutout && mDisplayCutoutRect != null
                    && mScreenRotation == Surface.ROTATION_270
                ) {
                    val top = mDisplayCutoutRect!!.top
                    val bottom = mDisplayCutoutRect!!.bottom
                    if (top <= locY && bottom > locY) {
                        val stopY = if (locY < mScreenHeight / 2) mDisplayCutoutRect!!.top - width else mDisplayCutoutRect!!.bottom
                        ValueAnimator.ofInt(locY, stopY)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            else -> null
        }
        animY?.addUpdateListener { animation ->
            newY = animation.animatedValue as Int
            mMotionEventListener?.onLocationChange(newX, newY)
        }

        val animSet = AnimatorSet()
        // The set duration overrides both child animators, so X and Y finish together.
        animSet.duration = 200
        animSet.interpolator = AccelerateDecelerateInterpolator()

        val animators = ArrayList<Animator>()
        animX?.let { animators.add(it) }
        animY?.let { animators.add(it) }
        // With no animator, as for TOP outside a cutout, nothing moves but the half-hide still
        // starts.
        animSet.playTogether(animators)
        animSet.start()

        startHalfHide()
    }

    /**
     * Picks the nearest of the left, right and top edges; the bottom is never chosen, and ties
     * fall back to START. Example: x 10, right margin 900, y 300 gives START.
     */
    private fun calculateGravity(locationX: Int, rightMargin: Int, locationY: Int): Int {
        var gravity = Gravity.START

        if (locationX < locationY && locationX < rightMargin) {
            // left edge
        } else if (rightMargin < locationX && rightMargin < locationY) {
            // right edge
            gravity = Gravity.END
        } else if (locationY < locationX && locationY < rightMargin) {
            // top edge
            gravity = Gravity.TOP
        }
        return gravity
    }

    private fun getLocationX(): Int {
        val params = getLayoutParams()
        // Position is only known once the view is added as a window; otherwise it reads as 0.
        return if (params is WindowManager.LayoutParams) {
            params.x
        } else {
            0
        }
    }

    private fun getLocationY(): Int {
        val params = getLayoutParams()
        return if (params is WindowManager.LayoutParams) {
            params.y
        } else {
            0
        }
    }

    private fun getScreenWidth(): Int {
        val width = if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mScreenWidth
        } else {
            //横屏的横向长度是加上底部虚拟导航按钮的高度
            var width = mScreenWidth + getNavigationBarHeight()
            // The cutout's width is added in landscape, whichever side the cutout is on.
            if (mHasDisplayCutout && mDisplayCutoutRect != null) {
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width += mDisplayCutoutRect!!.width()
                }
            }
            width
        }

        return width
    }

    private fun getNavigationBarHeight(): Int {
        var height = 0
        val resource = context.resources
        val resourceId = resource.getIdentifier("navigation_bar_height", "dimen", "android")
        // Returns 0 when the framework dimension is missing, and otherwise its value even if no
        // bar is shown.
        if (resourceId > 0) {
            height = resource.getDimensionPixelSize(resourceId)
        }
        return height
    }

    interface OnMotionEventListener {

        fun onLocationChange(x: Int, y: Int)

        fun onLongDrag()

        fun onTouchUp()

        fun onClick()
    }
}

/*
 * Runs a single draggable floating button added directly through the WindowManager. show() gathers
 * the application context, the accelerometer, the cutout details on API 28+, the orientation and
 * the screen size, then adds the floater. A long drag adds a close target, and each move updates
 * the window position and highlights the target when they overlap. Releasing over the target opens
 * a confirm dialog whose hide button removes the floater. Turning the phone face down and then
 * face up toggles the floater. mFloaterView and mFloaterShowing change together, and the show and
 * hide paths test both before acting.
 */
package com.valmelor.sdk.plugin.floater2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.valmelor.sdk.internal.floater.KYFloater
import com.valmelor.sdk.plugin.SDK
import com.valmelor.sdk.plugin.UNREAD
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.util.Logger

internal class FloaterImpl private constructor() : KYFloater {

    override fun show(activity: Activity) {
        // Only the application context is kept, so the floater and close-hint views built from it
        // later hold no reference to this activity.
        mContext = activity.applicationContext
        mWindowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // With no sensor manager or no accelerometer, flip detection stays off and the rest of
        // show() still runs.
        mSensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        if (mSensorManager != null) {
            mSensor = mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            if (mSensor != null) {
                mSensorManager!!.registerListener(
                    sensorEventListener,
                    mSensor,
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }
        // Cutout APIs exist only from API 28; below that the defaults remain: default cutout mode,
        // no cutout and a null rect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mDisplayCutoutMode =
                activity.window?.attributes?.layoutInDisplayCutoutMode ?: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            mHasDisplayCutout = hasDisplayCutout(activity.window)
            mDisplayCutoutRect = getDisplayCutoutRect(activity.window)
        }
        // Orientation and screen size must be set before showFloater(), because createFloater()
        // and the layout-params builder read them.
        mScreenOrientation = activity.resources.configuration.orientation
        computeScreenSize()
        showFloater()
    }

    /**
     * The flip listener stops with the floater. Clearing the layout params and the cached gravity
     * makes the next show start from a freshly computed position rather than the last dragged one.
     */
    override fun removed() {
        mSensorManager?.unregisterListener(sensorEventListener)
        FloaterView.cleanCacheGravity()
        hideFloater()
        mFloaterLayoutParams = null
    }

    /**
     * The badge is shown only while UNREAD is positive; with no floater view this does nothing.
     */
    override fun update() {
        mFloaterView?.setBadgeVisibility(UNREAD > 0)
    }

    /**
     * Showing after a hide builds a new view, because hideFloater() nulls mFloaterView, which
     * showFloater() requires.
     */
    override fun toggle() {
        if (mFloaterShowing) {
            hideFloater()
        } else {
            showFloater()
        }
    }

    fun onResume() {
        if (mSensorManager != null && mSensor != null) {
            mSensorManager!!.registerListener(
                sensorEventListener,
                mSensor,
                SensorManager.SENSOR_DELAY_UI
            )
        }

        // A floater still marked as showing whose window is no longer visible is rebuilt in place.
        if (mFloaterShowing && mFloaterView != null) {
            if (mFloaterView!!.windowVisibility != View.VISIBLE) {
                Logger.d(TAG, "onResume: 悬浮窗被系统隐藏了，重新创建悬浮窗")
                recreateFloater()
            }
        }
    }


    /**
     * The new view is added with the existing layout params, so it reappears at its last position.
     * This path is only reached while showing, and showFloater() has set those params by then.
     */
    private fun recreateFloater() {
        mWindowManager.removeView(mFloaterView)

        createFloater()

        mWindowManager.addView(mFloaterView, mFloaterLayoutParams)
        mFloaterShowing = true
        mFloaterView?.startHalfHide()
    }

    fun onPause() {
        if (mSensorManager != null) {
            mSensorManager!!.unregisterListener(sensorEventListener)
        }
    }

    /**
     * Flip gesture: a z reading below -9.80665 (face down) sets mFlipPhone, and a later reading
     * above +9.80665 (face up) clears it and toggles once. For example, -9.9 followed by 9.9 gives
     * one toggle, while readings in between change nothing.
     */
    private val sensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val zValue = event.values[2]
            if (zValue > SensorManager.GRAVITY_EARTH) {
                if (mFlipPhone) {
                    mFlipPhone = false
                    toggle()
                }
            } else if (zValue < -SensorManager.GRAVITY_EARTH) {
                mFlipPhone = true
            }
            // Every sensor event, flip or not, passes the current display rotation to the floater
            // view.
            mFloaterView?.onScreenRotationChanged(mWindowManager.defaultDisplay.rotation)
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    /**
     * The layout params are built once and then reused, so hiding with toggle() and showing again
     * keeps the dragged position. Only removed() clears them.
     */
    private fun showFloater() {
        if (!mFloaterShowing && mFloaterView == null) {
            createFloater()
            if (mFloaterLayoutParams == null) {
                mFloaterLayoutParams = newFloaterWindowLayoutParams(
                    FLOATER_SIZE,
                    mScreenWidth,
                    mScreenHeight,
                    mScreenOrientation,
                    mDisplayCutoutMode,
                    mHasDisplayCutout,
                    mDisplayCutoutRect)

            }
            mWindowManager.addView(mFloaterView, mFloaterLayoutParams)
            mFloaterShowing = true
            mFloaterView?.startHalfHide()
        }
    }

    /**
     * Screen metrics are pushed into the new view before the listener is attached, so the drag
     * callbacks use current sizes.
     */
    private fun createFloater() {
        mFloaterView = FloaterView(mContext)
        mFloaterView?.setScreenSize(mScreenWidth, mScreenHeight)
        mFloaterView?.setScreenOrientation(mScreenOrientation)
        mFloaterView?.setHasDisplayCutout(mHasDisplayCutout)
        mFloaterView?.setDisplayCutoutRect(mDisplayCutoutRect)
        handleFloaterMotionEvent()
    }

    /**
     * A failing removeView, for example when the view is not attached, is only printed. The state
     * is still cleared, so the next show starts with a fresh view.
     */
    private fun hideFloater() {
        if (mFloaterView != null && mFloaterShowing) {
            try {
                mWindowManager.removeView(mFloaterView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mFloaterView = null
            mFloaterShowing = false
        }
    }

    /**
     * The guard makes repeated onLongDrag calls during one drag add the hint window only once.
     */
    private fun showCloseFloaterHint() {
        if (!mCloseHintShowing && mCloseHintView == null) {
            mCloseHintView = FloaterCloseHintView(mContext)
            val lp = newCloseFloaterWindowLayoutParams(mScreenWidth, FLOATER_CLOSE_HINT_HEIGHT)
            mWindowManager.addView(mCloseHintView, lp)
            mCloseHintShowing = true
        }
    }

    private fun hideCloseFloaterHint() {
        if (mCloseHintView != null && mCloseHintShowing) {
            try {
                mWindowManager.removeView(mCloseHintView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mCloseHintView = null
            mCloseHintShowing = false
        }
    }

    private fun handleFloaterMotionEvent() {
        if (mFloaterView != null) {
            mFloaterView!!.setMotionEventListener(object :
                FloaterView.OnMotionEventListener {
                override fun onLongDrag() {
                    showCloseFloaterHint()
                }

                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context. If
                // starting fails, the exception is printed and the click has no effect.
                override fun onClick() {
                    try {
                        val intent = Intent()
                        intent.setClassName(ctx, "com.valmelor.sdk.plugin.center.UserCenterActivity")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        ctx.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Each move rewrites x and y in the shared params and pushes them to the window.
                // While the hint is up, the overlap is tested again so the icon tracks the
                // floater.
                override fun onLocationChange(x: Int, y: Int) {
                    if (mFloaterLayoutParams != null) {
                        mFloaterLayoutParams!!.x = x
                        mFloaterLayoutParams!!.y = y
                        mWindowManager.updateViewLayout(mFloaterView, mFloaterLayoutParams)
                        if (mCloseHintShowing && mCloseHintView != null) {
                            val intersect = mFloaterView!!.checkIntersect(mCloseHintView!!.getCloseLocation())
                            if (intersect) {
                                mCloseHintView!!.setCloseActivated()
                            } else {
                                mCloseHintView!!.setCloseInactivated()
                            }
                        }
                    }
                }

                // Any release after a long drag removes the hint. The dialog opens only if the
                // floater is over the target at that moment, and the floater itself stays until
                // the user confirms.
                override fun onTouchUp() {
                    if (mCloseHintShowing && mCloseHintView != null) {
                        val hide = mFloaterView!!.checkIntersect(mCloseHintView!!.getCloseLocation())
                        if (hide) {
                            showHideFloaterTipDialog()
                        }
                        hideCloseFloaterHint()
                    }
                }
            })
        }
    }

    @SuppressLint("InflateParams")
    private fun showHideFloaterTipDialog() {
        // With no game activity there is nowhere to attach the dialog, so the release does nothing
        // further.
        val activity = SDK.getGameActivity() ?: return
        val floaterHideTipDialog = Dialog(activity)
        val dialogWindow = floaterHideTipDialog.window
        if (dialogWindow != null) {
            // FEATURE_NO_TITLE must be requested before setContentView below.
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE)
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The layout is inflated without a parent because the dialog supplies one. The image in it
        // must carry an AnimationDrawable, since the cast is unchecked.
        val view = FloaterResources.inflate(R.layout.plugin_floater_hide_tip, null, false)
        val animationImage = view.findViewById<ImageView>(R.id.floater_animation_image)
        val animationDrawable = animationImage.drawable as AnimationDrawable
        animationDrawable.start()
        val cancel = view.findViewById<View>(R.id.floater_cancel)
        cancel.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                floaterHideTipDialog.dismiss()
            }
        })
        val hide = view.findViewById<View>(R.id.floater_hide)
        hide.setOnClickListener(object :
            View.OnClickListener {
            // Only the view is removed here. The layout params and the flip listener remain, so a
            // flip can bring the floater back at the same position.
            override fun onClick(v: View) {
                hideFloater()
                floaterHideTipDialog.dismiss()
            }
        })
        floaterHideTipDialog.setContentView(view)
        floaterHideTipDialog.show()
    }

    /**
     * The sizes are in pixels and are read by the view setters and by the floater layout params.
     */
    private fun computeScreenSize() {
        val point = Point()
        mWindowManager.defaultDisplay.getSize(point)
        mScreenWidth = point.x
        mScreenHeight = point.y
    }

    companion object {
        private const val TAG = "FloaterImpl"
        private const val FLOATER_SIZE = 44
        private const val FLOATER_CLOSE_HINT_HEIGHT = 80
        @SuppressLint("StaticFieldLeak")
        private var sInstance: FloaterImpl? = null

        /**
         * Created lazily on first access, inside a lock on the class.
         */
        val instance: FloaterImpl
            get() {
                if (sInstance == null) {
                    synchronized(FloaterImpl::class.java) {
                        if (sInstance == null) {
                            sInstance = FloaterImpl()
                        }
                    }
                }
                return sInstance!!
            }
    }

    private var mScreenWidth = 0
    private var mScreenHeight = 0
    /**
     * Set only after addView and cleared only in hideFloater(), together with mFloaterView.
     */
    private var mFloaterShowing = false
    private var mCloseHintShowing = false
    private lateinit var mContext: Context
    /**
     * Outlives hide and show, and is cleared only by removed().
     */
    private var mFloaterLayoutParams: WindowManager.LayoutParams? = null
    private var mFloaterView: FloaterView? = null
    private var mCloseHintView: FloaterCloseHintView? = null
    private lateinit var mWindowManager: WindowManager
    // 屏幕翻转相关
    private var mSensorManager: SensorManager? = null
    private var mSensor: Sensor? = null
    /**
     * Set by a face-down reading and consumed by the next face-up reading.
     */
    private var mFlipPhone = false
    // 屏幕方向
    private var mScreenOrientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Together with the mode and rect below, this keeps its default unless show() runs on API 28
     * or later.
     */
    private var mHasDisplayCutout = false
    private var mDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
    private var mDisplayCutoutRect: Rect? = null
}

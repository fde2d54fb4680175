/*
 * Robolectric tests for both floating balls: each logs in against the shared test account server,
 * finds the ball among the game window manager's views, drives it with synthetic touches and
 * accelerometer flips, and checks its window position, the hide dialog and the badge. The class
 * setup fixes the server's floater config at (2, 40); the @After step also runs first, removing
 * any ball left behind.
 */
package com.valmelor.sdk.plugin.floater

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import com.valmelor.sdk.bean.UserInfo
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.SDK
import com.valmelor.sdk.plugin.TestHost
import com.valmelor.sdk.plugin.UNREAD
import com.valmelor.sdk.plugin.bean.FloaterConfig
import com.valmelor.sdk.plugin.floater2.FloaterCloseHintView
import com.valmelor.sdk.plugin.floater2.FloaterImpl
import com.valmelor.sdk.plugin.floater2.newFloaterWindowLayoutParams
import com.valmelor.sdk.plugin.login.FloaterConfigCached
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.plugin.login.tip.loggedInAs
import com.valmelor.sdk.util.DensityUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import com.valmelor.sdk.plugin.floater2.FloaterView as Ball

/** The floating ball after login and the older floater; the rule: placement from the floater config. */
@RunWith(RobolectricTestRunner::class)
class FloaterTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() {
            TestHost.serve()
            TestHost.server.setFloaterConfig(2, 40)
        }
    }

    private lateinit var sensors: SensorManager
    /**
     * One sensor, added in host to each test's new sensor manager, so flip has a sensor to report
     * from.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    @Before
    fun host() {
        hideBall()
        sensors = TestHost.start().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(accelerometer)
    }

    /** Also a ball left by an earlier test, whose window dies with that test's looper. */
    @After
    fun hideBall() {
        FloaterImpl.instance.removed()
        runCatching { idle() }
        UNREAD = 0
    }

    private fun views() = Shadow.extract<ShadowWindowManagerImpl>(TestHost.game.windowManager).views

    /**
     * Null for none and also for several, so a duplicate ball fails the checks too.
     */
    private inline fun <reified T> view() = views().filterIsInstance<T>().singleOrNull()

    /**
     * Advances the main looper's clock by ms, running whatever falls due; 0 runs only what is due
     * now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun touch(v: View, action: Int, x: Int, y: Int) {
        val t = SystemClock.uptimeMillis()
        MotionEvent.obtain(t, t, action, x.toFloat(), y.toFloat(), 0).also { v.dispatchTouchEvent(it) }.recycle()
        idle()
    }

    /** Face down, then face up, as the accelerometer reports it. */
    private fun flip() = floatArrayOf(-10f, 10f).forEach {
        // Only z changes, x and y stay 0; each call sends two events to every registered listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, it)).build())
    }

    /** A drag held over a second, released with the ball on the drop target's icon. */
    private fun dropOnTarget(ball: View) {
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5)
        touch(ball, MotionEvent.ACTION_MOVE, 60, 100)
        // A real one-second wait between moves; after it the next move brings up the drop target,
        // as dragAndHide checks.
        Thread.sleep(1000)
        touch(ball, MotionEvent.ACTION_MOVE, 60, 110)
        // The drop target is the last window view; its icon's screen position is where the ball's
        // centre must land, hence the half-size offsets below.
        val at = IntArray(2).also { views().last().findViewById<View>(R.id.hiddenImageView).getLocationOnScreen(it) }
        touch(ball, MotionEvent.ACTION_MOVE, at[0] + ball.width / 2, at[1] + ball.height / 2)
        touch(ball, MotionEvent.ACTION_UP, at[0] + ball.width / 2, at[1] + ball.height / 2)
    }

    @Test
    fun ballAfterLogin() {
        // Wait until the server's (2, 40) is cached, since the placement reads the cached config.
        TestHost.waitFor("floater config") { FloaterConfigCached.get() == FloaterConfig(2, 40) }
        loggedInAs("ball01")
        assertSame(FloaterImpl.instance, SDK.floater)
        val ball = view<Ball>()!!
        val lp = ball.layoutParams as WindowManager.LayoutParams
        val screen = Point().also { TestHost.game.windowManager.defaultDisplay.getSize(it) }
        assertEquals(screen.x, lp.x)
        // Config (2, 40): x at the screen width, y at 40% of the height less 22, e.g. 298 for a
        // height of 800.
        assertEquals((screen.y * 0.4f - 22f).toInt(), lp.y)

        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) continue
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5)
        touch(ball, MotionEvent.ACTION_UP, 5, 5)
        assertEquals("com.valmelor.sdk.plugin.center.UserCenterActivity", app.nextStartedActivity.component!!.className)

        val badge = ball.findViewById<View>(R.id.floater_badge)
        assertEquals(View.GONE, badge.visibility)
        UNREAD = 2
        SDK.floater.update()
        assertEquals(View.VISIBLE, badge.visibility)
        // Each flip toggles the ball; once removed() has run, a flip no longer brings it back.
        flip()
        assertNull(view<Ball>())
        flip()
        assertNotNull(view<Ball>())
        SDK.floater.removed()
        flip()
        assertNull(view<Ball>())
    }

    @Test
    fun dragToTheRightEdgeBesideALandscapeCutout() {
        loggedInAs("ball03")
        val ball = view<Ball>()!!
        val lp = ball.layoutParams as WindowManager.LayoutParams
        // Fixed values replace the emulated screen: 1000×600 landscape, an 80 px wide cutout at
        // the right edge (x 920 to 1000), rotation 270.
        ball.setScreenSize(1000, 600)
        ball.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE)
        ball.setHasDisplayCutout(true)
        ball.setDisplayCutoutRect(Rect(920, 100, 1000, 200))
        ball.onScreenRotationChanged(Surface.ROTATION_270)
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5)
        touch(ball, MotionEvent.ACTION_MOVE, 900, 400)
        touch(ball, MotionEvent.ACTION_UP, 900, 400)
        idle(500)
        val res = ball.resources
        val navigationBar = res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android"))
        // Dropped near the right edge, x settles at 1000 plus the navigation bar plus the cutout's
        // 80, less the ball's width; y stays centred on the drop point, 400 − height/2.
        assertEquals(Point(1000 + navigationBar + 80 - ball.width, 400 - ball.height / 2), Point(lp.x, lp.y))
    }

    @Test
    fun dragAndHide() {
        loggedInAs("ball02")
        val ball = view<Ball>()!!
        val lp = ball.layoutParams as WindowManager.LayoutParams
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5)
        touch(ball, MotionEvent.ACTION_MOVE, 60, 100)
        // While dragged the ball is centred on the finger: a touch at (60, 100) puts its corner at
        // 60 − width/2, 100 − height/2.
        assertEquals(60 - ball.width / 2, lp.x)
        assertEquals(100 - ball.height / 2, lp.y)
        assertNull(view<FloaterCloseHintView>())
        // The close hint is absent on a quick move and appears only after a hold of over a second.
        Thread.sleep(1000)
        touch(ball, MotionEvent.ACTION_MOVE, 60, 110)
        assertNotNull(view<FloaterCloseHintView>())
        touch(ball, MotionEvent.ACTION_UP, 60, 110)
        // Released at x 60, the ball settles on the left edge, x 0, and the hint is gone.
        idle(500)
        assertNull(view<FloaterCloseHintView>())
        assertEquals(0, lp.x)

        dropOnTarget(ball)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.floater_cancel).performClick()
        assertSame(ball, view<Ball>())
        dropOnTarget(ball)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.floater_hide).performClick()
        assertNull(view<Ball>())
    }

    @Test
    fun olderFloater() {
        TestHost.waitFor("floater config") { PluginCache.getInstance().get("FLOATER_CONFIG") == FloaterConfig(2, 40) }
        SDK.registerFloaterImpl(PluginFloater.newInstance())
        SDK.onLoginSuccess(UserInfo())
        val ball = view<FloaterView>()!!
        val screen = Point().also { TestHost.game.windowManager.defaultDisplay.getSize(it) }
        val lp = ball.layoutParams as WindowManager.LayoutParams
        // Here 22 goes through dip2px and is subtracted after truncation, unlike the newer ball's
        // raw 22f.
        assertEquals(Point(screen.x, (screen.y * 0.4f).toInt() - DensityUtils.dip2px(22)), Point(lp.x, lp.y))
        dropOnTarget(ball)
        assertNull(view<FloaterHiddenView>())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.hiddenCancel).performClick()
        // This floater hides by visibility and stays in the window manager, so the same view is
        // checked for GONE and VISIBLE.
        assertEquals(View.VISIBLE, ball.visibility)
        dropOnTarget(ball)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.hiddenOk).performClick()
        assertEquals(View.GONE, ball.visibility)
        flip()
        assertEquals(View.VISIBLE, ball.visibility)
        flip()
        assertEquals(View.GONE, ball.visibility)
    }

    @Test
    fun placementRule() {
        // The cache outlives this test, so a non-null value found here is put back at the end.
        val saved = FloaterConfigCached.get()
        val cutout = Rect(0, 300, 80, 500)
        // Rows are config, landscape, expected x, expected y, with 44, a 1000×2000 screen and a
        // left cutout spanning y 300 to 500. (1, 25): x 0, y 2000 × 0.25 − 22 = 478; (2, 50): x
        // 1000, y 978; landscape (1, 25) lands above the cutout instead, 300 − dip2px(44); (2, 25)
        // on the right keeps 478.
        for ((config, landscape, x, y) in listOf(listOf(FloaterConfig(1, 25), false, 0, 478), listOf(FloaterConfig(2, 50), false, 1000, 978),
                listOf(FloaterConfig(1, 25), true, 0, 300 - DensityUtils.dip2px(44)), listOf(FloaterConfig(2, 25), true, 1000, 478))) {
            FloaterConfigCached.put(config as FloaterConfig)
            val lp = newFloaterWindowLayoutParams(44, 1000, 2000, if (landscape == true) Configuration.ORIENTATION_LANDSCAPE
                else Configuration.ORIENTATION_PORTRAIT, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, true, cutout)
            assertEquals("$config landscape $landscape", Point(x as Int, y as Int), Point(lp.x, lp.y))
        }
        saved?.let { FloaterConfigCached.put(it) }
    }
}

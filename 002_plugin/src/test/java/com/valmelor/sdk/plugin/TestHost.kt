package com.valmelor.sdk.plugin

import android.app.Activity
import android.os.Looper
import com.valmelor.sdk.KYInnerApi
import com.valmelor.sdk.bean.UserInfo
import com.valmelor.sdk.plugin.login.LoginActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.server.AccountServer
import java.time.Duration

/**
 * The host's part in the plugin's tests and example: one account server for the test JVM (the plugin builds its
 * Retrofit once), a game activity, a listener that records what the game is told, and a wait that runs the main
 * looper while the server answers.
 */
object TestHost {
    val server: AccountServer by lazy { AccountServer.start().also { System.setProperty("api.base.url", it.baseUrl()) } }
    val events = mutableListOf<String>()
    lateinit var game: Activity

    /** From @BeforeClass, so that the plugin's application, made before each test, already reaches the server. */
    @JvmStatic
    fun serve() {
        server
    }

    fun start(): Activity {
        serve()
        events.clear()
        KYInnerApi::class.java.getDeclaredField("userInfo").apply { isAccessible = true }.set(KYInnerApi.getInstance(), null)
        PluginCache.getInstance().userProfile = null
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        KYInnerApi.getInstance().setGameActivity(game)
        KYInnerApi.getInstance().setListener(object : KYInnerApi.Listener {
            override fun onLoginSuccess(userInfo: UserInfo) {
                events += "login:" + userInfo.username
            }

            override fun onLoginFailure() {
                events += "failure"
            }

            override fun onNewRegister() {
                events += "newRegister"
            }
        })
        return game
    }

    internal fun loginActivity(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Runs the main looper (and its clock, by [stepMs]) until [done], failing after 8 s of real time. */
    fun waitFor(what: String, stepMs: Long = 0, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            if (stepMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            else shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}

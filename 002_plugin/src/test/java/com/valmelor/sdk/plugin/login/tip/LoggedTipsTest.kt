/*
 * Drives the tips and services that follow a login through the plugin's own activities, against
 * TestHost's server. Tests either log in for real with loggedInAs or hand LoggedTipsHelper a
 * profile built by profile or serverUser. started() drains the intents the app started, and
 * label() reduces each one to a short code that the assertions compare. Prefs keys set between
 * rounds drive the rules for tips shown once a day or once only, and RegexUtils.isIDCard18 is
 * checked on its own.
 */
package com.valmelor.sdk.plugin.login.tip

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.valmelor.sdk.internal.data.KYSDKRepository
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.internal.data.LoginRecord
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.TestHost
import com.valmelor.sdk.plugin.bean.UserProfile
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.plugin.service.HeartbeatService
import com.valmelor.sdk.plugin.service.TrialService
import com.valmelor.sdk.plugin.util.RegexUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Calendar
import javax.imageio.ImageIO

/** A real login through LoginActivity (auto login of a saved account); the cached profile once the game is told. */
internal fun loggedInAs(name: String, grade: Int = 0, link: String? = null): UserProfile {
    // The registration result supplies the userId and sessionId that the stored user and record
    // need.
    val p = TestHost.server.register(name, "pwd123")
    val id = p["userId"] as String
    TestHost.server.setProfileFlags(id, grade, link, "0")
    KYSDKRepository.insertLoggedUser(LoggedUser(id, name, "pwd123", ""))
    // With both a saved user and a record present, LoginActivity takes the auto-login path, so no
    // screen has to be driven.
    KYSDKRepository.insertLoginRecord(LoginRecord(name, null, id, p["sessionId"] as String, "game"))
    TestHost.loginActivity()
    // Waits until TestHost.events holds the game's login event for this name, then returns
    // PluginCache's profile; the !! throws if none was cached.
    TestHost.waitFor("login of $name", 200) { "login:$name" in TestHost.events }
    return PluginCache.getInstance().userProfile!!
}

/** Tips after login and the services; the rules: LoggedTipsHelper's choice and date rule, isIDCard18. */
@RunWith(RobolectricTestRunner::class)
class LoggedTipsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() = TestHost.serve()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestHost.server

    @Before
    fun host() {
        TestHost.start()
    }

    /**
     * Drains every queued activity start, so a call both returns them and clears them; the list is
     * reversed from the draining order.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()

    /**
     * For example, ACTION 2 with KEY_CLOSEABLE false in EXTRAS gives "2!". A missing EXTRAS or key
     * counts as closeable, and a missing ACTION reads as "0".
     */
    private fun label(i: Intent) = if (i.component!!.className == BirthdayTipActivity::class.java.name) "birthday"
    else "${i.getIntExtra("ACTION", 0)}" + if (i.getBundleExtra("EXTRAS")?.getBoolean(LoggedTipsActivity.KEY_CLOSEABLE, true) == false) "!" else ""

    /**
     * The defaults describe an authenticated user with a mobile number and vipLevel "0". Map plus
     * keeps the right-hand value, so later pairs replace the defaults, and "mobile" to null leaves
     * the profile without a number.
     */
    private fun profile(vararg kv: Pair<String, Any?>): UserProfile = Gson().fromJson(Gson().toJson(
        mapOf("userId" to "1", "sessionId" to "s", "username" to "u", "mobile" to "13800000000", "isAuth" to true, "vipLevel" to "0") + kv),
        UserProfile::class.java)

    /** An account on the server, cached as the logged-in user. */
    private fun serverUser(name: String, vararg kv: Pair<String, Any?>) =
        profile(*(server.register(name, "pwd123").toList() + kv).toTypedArray()).also { PluginCache.getInstance().userProfile = it }

    private fun tipsFor(p: UserProfile): List<Intent> {
        started()
        // Earlier starts were drained just before this call, so the second started() returns only
        // what this profile triggers.
        LoggedTipsHelper.handleLoggedTips(TestHost.game, p)
        return started()
    }

    private fun tips(vararg kv: Pair<String, Any?>) = tipsFor(profile(*kv)).map(::label)

    private fun tipsActivity(i: Intent) = Robolectric.buildActivity(LoggedTipsActivity::class.java, i).setup().get()

    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loginOpensTips() {
        loggedInAs("tipsjob01", 0, "http://127.0.0.1:1/notice")
        val tips = started()
        assertEquals(listOf("4", "3"), tips.map(::label))
        assertEquals("http://127.0.0.1:1/notice", tips[1].getBundleExtra("EXTRAS")!!.getString(LoggedTipsActivity.KEY_NOTICE_LINK))
    }

    @Test
    fun tipRules() {
        val link = "noticeLink" to "http://127.0.0.1:1/n"
        // Grade 3 on an unauthenticated user yields only a realname tip that cannot be closed; the
        // birthday, the missing number and the notice link add nothing.
        assertEquals(listOf("2!"), tips("isAuth" to false, "realnameAlertGrade" to 3, "mobile" to null, "isBirthdayToday" to true, link))
        assertEquals(listOf("birthday", "3"), tips("isBirthdayToday" to true, "mobile" to null, "isAuth" to false, link))
        // With the birthday marked as shown and the bind alert set to now, neither returns, and
        // the round yields "4" alone.
        Prefs.put(LoggedTipsHelper.KEY_BIRTH_SHOWED, true)
        Prefs.put(LoggedTipsHelper.KEY_LAST_BIND_MOBILE_ALERT_TIME, System.currentTimeMillis())
        assertEquals(listOf("4"), tips("isBirthdayToday" to true, "mobile" to null, "isAuth" to false))
        // Before this grant, some rounds include "4" (the round above, loginOpensTips); none of
        // the rounds after it does.
        grantStorage()
        // This is midnight at the start of today. The loop shows that a bind or realname tip
        // appears only when its last alert time is earlier than this.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val lastYear = (today.clone() as Calendar).apply { add(Calendar.YEAR, -1) }.timeInMillis
        // For example, a last alert exactly at midnight hides the tip, while midnight minus 1 ms,
        // a year ago, or 0 each show it.
        for ((time, shown) in listOf(today.timeInMillis to false, today.timeInMillis - 1 to true, lastYear to true, 0L to true)) {
            Prefs.put(LoggedTipsHelper.KEY_LAST_BIND_MOBILE_ALERT_TIME, time)
            assertEquals("bind tip at $time", if (shown) listOf("1") else listOf(), tips("mobile" to null))
            Prefs.put(LoggedTipsHelper.KEY_LAST_REALNAME_ALERT_TIME, time)
            assertEquals("realname tip at $time", if (shown) listOf("2") else listOf(), tips("isAuth" to false))
        }
        Prefs.put(LoggedTipsHelper.KEY_LAST_REALNAME_ALERT_TIME, System.currentTimeMillis())
        // Grade 2 shows a closeable realname tip even though the last realname alert is now, and
        // unlike grade 3 it lets the notice tip follow.
        assertEquals(listOf("2", "3"), tips("isAuth" to false, "realnameAlertGrade" to 2, link))
    }

    @Test
    fun bindMobileTip() {
        val p = serverUser("bindtip01")
        grantStorage()
        val intent = tipsFor(p).single()
        // Ignoring finishes the form, and the next round offers "2" alone, so the ignored tip is
        // not offered again straight away.
        tipsActivity(intent).apply { findViewById<View>(R.id.bindIgnore).performClick(); assertTrue(isFinishing) }
        assertEquals(listOf("2"), tipsFor(p).map(::label))

        val a = tipsActivity(intent)
        a.findViewById<View>(R.id.bindMobile).performClick()
        idle()
        val mobile = "13912345678"
        a.findViewById<EditText>(R.id.loginMobileEdit).setText(mobile)
        a.findViewById<View>(R.id.loginSMSCode).performClick()
        TestHost.waitFor("sms code") { server.smsCode(mobile, "bind") != null && !a.findViewById<View>(R.id.loginSMSCode).isEnabled }
        val code = server.smsCode(mobile, "bind")
        // This code always differs from the server's: 111111 if the server sent 000000, otherwise
        // 000000.
        a.findViewById<EditText>(R.id.loginSMSCodeEdit).setText(if (code == "000000") "111111" else "000000")
        a.findViewById<View>(R.id.login_submit).performClick()
        TestHost.waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(a.isFinishing)
        a.findViewById<EditText>(R.id.loginSMSCodeEdit).setText(code)
        a.findViewById<View>(R.id.login_submit).performClick()
        TestHost.waitFor("bound") { a.isFinishing }
        // p is the profile that serverUser cached, so binding updates both that object and the
        // server record.
        assertEquals(mobile, p.mobile)
        assertEquals(mobile, server.mobileOf(p.userId))
    }

    @Test
    fun realnameForm() {
        val p = serverUser("authtip01", "realnameAlertGrade" to 3)
        val a = tipsActivity(tipsFor(p).single())
        // Grade 3 hides the close button and back press does not finish the form, so it can end
        // only by submitting.
        assertEquals(View.GONE, a.findViewById<View>(R.id.login_close).visibility)
        a.onBackPressed()
        assertFalse(a.isFinishing)
        val name = a.findViewById<EditText>(R.id.loginNameEdit)
        val id = a.findViewById<EditText>(R.id.loginIdEdit)
        // Each row breaks one check: an empty name, an empty id, and an id that differs from the
        // valid one only in its last character.
        for ((n, i, refusal) in listOf(Triple("", "11010519491231002X", "请输入姓名"), Triple("张三", "", "请输入身份证号码"),
                Triple("张三", "110105194912310021", "请输入正确的身份证号码"))) {
            name.setText(n)
            id.setText(i)
            a.findViewById<View>(R.id.login_submit).performClick()
            assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        }
        // The name from the last row stays in place, so only the id changes for the accepted
        // submit.
        id.setText("11010519491231002X")
        a.findViewById<View>(R.id.login_submit).performClick()
        TestHost.waitFor("authenticated") { a.isFinishing }
        assertTrue(server.isAuth(p.userId))
        assertTrue(p.isAuth)
    }

    @Test
    fun realnameFormClosedWhileSubmitting() {
        val p = serverUser("authtip02", "mobile" to "13800000000")
        val form = Robolectric.buildActivity(LoggedTipsActivity::class.java, tipsFor(p).single()).setup()
        val a = form.get()
        a.findViewById<EditText>(R.id.loginNameEdit).setText("张三")
        a.findViewById<EditText>(R.id.loginIdEdit).setText("11010519491231002X")
        a.findViewById<View>(R.id.login_submit).performClick()
        a.findViewById<View>(R.id.login_close).performClick()
        // Close and destroy come straight after submit; the wait below shows that the submission
        // still completes and updates the cached profile.
        form.pause().stop().destroy()
        TestHost.waitFor("authenticated") { p.isAuth }
    }

    @Test
    fun noticePage() {
        val link = "http://127.0.0.1:1/notice"
        val a = tipsActivity(tipsFor(profile("noticeLink" to link)).single())
        val web = a.findViewById<WebView>(R.id.notice_web)
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        // Any other URL is taken over: the click returns true, opens WebBrowseAct with the URL in
        // "data", and finishes the notice page.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:1/more"))
        val next = started().single()
        assertEquals("com.valmelor.sdk.plugin.web.WebBrowseAct", next.component!!.className)
        assertEquals("http://127.0.0.1:1/more", next.getStringExtra("data"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun birthdayGreeting() {
        // An 8×8 PNG is served on a free loopback port so the avatar can load, and its width is
        // what the wait below checks.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val images = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/a.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { o -> o.write(png) } }
            start()
        }
        try {
            val vip = profile("isBirthdayToday" to true, "vipLevel" to "3", "vipPercent" to "10%", "vipMoney" to "500",
                "avatar" to "http://127.0.0.1:${images.address.port}/a.png")
            PluginCache.getInstance().userProfile = vip
            val intent = tipsFor(vip).single()
            val a = Robolectric.buildActivity(BirthdayTipActivity::class.java, intent).setup().get()
            assertEquals(a.getString(R.string.plugin_fmt_birth_award_vip, "10%", "500"), a.findViewById<TextView>(R.id.birth_greeting).text.toString())
            val avatar = a.findViewById<ImageView>(R.id.birth_avatar)
            TestHost.waitFor("avatar") { (avatar.drawable as? BitmapDrawable)?.bitmap?.width == 8 }
            // Once the birthday tip has been shown, it is not started again for the same profile.
            assertEquals(listOf<String>(), tipsFor(vip).map(::label))
        } finally {
            images.stop(0)
        }
        PluginCache.getInstance().userProfile = profile("isBirthdayToday" to true)
        // There is no intent here, so the normal greeting comes from the cached non-VIP profile.
        val a = Robolectric.buildActivity(BirthdayTipActivity::class.java).setup().get()
        assertEquals(a.getString(R.string.plugin_fmt_birth_award_normal), a.findViewById<TextView>(R.id.birth_greeting).text.toString())
    }

    @Test
    fun servicesAfterLogin() {
        val p = loggedInAs("svcjob01")
        // Login starts both services; here they are only recorded, and each is built and started
        // by hand below.
        val services = generateSequence { shadowOf(app).nextStartedService }.toList()
        val beat = Robolectric.buildService(HeartbeatService::class.java, services.single { it.component!!.className == HeartbeatService::class.java.name })
            .create().startCommand(0, 1)
        TestHost.waitFor("first heartbeat") { server.heartbeats(p.userId) == 1 }
        // 59 s of looper time, plus a short real sleep for any background send, must still leave
        // one heartbeat. The 60th second brings the second one, so the beats are 60 s of looper
        // time apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        Thread.sleep(300)
        idle()
        assertEquals(1, server.heartbeats(p.userId))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        TestHost.waitFor("second heartbeat") { server.heartbeats(p.userId) == 2 }
        beat.destroy()

        // Drains the tips that login started, so the lists below hold only what the trial service
        // starts.
        started()
        val trialIntent = services.single { it.component!!.className == TrialService::class.java.name }
        val trial = Robolectric.buildService(TrialService::class.java, trialIntent).create().startCommand(0, 1)
        // For example, 59 minutes of looper time start nothing; at 60 minutes the service opens
        // the realname tip that cannot be closed ("2!") and stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59))
        assertEquals(listOf<String>(), started().map(::label))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(listOf("2!"), started().map(::label))
        assertTrue(shadowOf(trial.get()).isStoppedBySelf)
        // With the cached profile now authenticated, a fresh start stops the service without any
        // looper time passing.
        p.isAuth = true
        val again = Robolectric.buildService(TrialService::class.java, trialIntent).create().startCommand(0, 2)
        assertTrue(shadowOf(again.get()).isStoppedBySelf)
    }

    @Test
    fun idCardRule() {
        // Accepts an upper- or lower-case X as the last character. Refuses a wrong final digit, 17
        // or 19 characters, a letter inside, a leading 0, 30 February and the birth year 2099.
        for ((id, ok) in listOf("11010519491231002X" to true, "11010519491231002x" to true, "440301199001010012" to true,
                "440301199001010013" to false, "44030119900101001" to false, "4403011990010100120" to false, "44030119900101A012" to false,
                "040301199001010018" to false, "440301199002300011" to false, "440301209901010014" to false)) {
            assertEquals(id, ok, RegexUtils.isIDCard18(id))
        }
    }
}

/*
 * Tests for the other-version screens, each opened the way a caller would open it. Login-flow
 * fragments are placed over LoginActivity's login screen by host; standalone activities are built
 * from the intent a starter left on TestHost.game, through started; reminder logic is called
 * directly with a profile built by loggedIn. Each test gets a fresh host in @Before, and @After
 * clears the official-endpoint flag. Mobiles and usernames get a time-based suffix from uniq, so
 * accounts on the shared server do not clash between tests. Results are read from toasts,
 * fragments in the containers, started intents, the clipboard, WebView shadows and the server.
 */
package com.valmelor.sdk.plugin.login

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.valmelor.sdk.KYInnerApi
import com.valmelor.sdk.bean.UserInfo
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.TestHost
import com.valmelor.sdk.plugin.base.PluginHostCompat
import com.valmelor.sdk.plugin.base.ui.H5PageActivity
import com.valmelor.sdk.plugin.base.validateMobileNum
import com.valmelor.sdk.plugin.bean.UserProfile
import com.valmelor.sdk.plugin.ext.replaceFrag
import com.valmelor.sdk.plugin.login.remind.BindingMobileFragment
import com.valmelor.sdk.plugin.login.remind.HappyBirthdayActivity
import com.valmelor.sdk.plugin.login.remind.NoticeFragment
import com.valmelor.sdk.plugin.login.remind.RemindEvent
import com.valmelor.sdk.plugin.login.remind.RemindingActivity
import com.valmelor.sdk.plugin.login.remind.handlingLoggedInRemind
import com.valmelor.sdk.plugin.login.tip.AuthTipFrag
import com.valmelor.sdk.plugin.login.tip.LoggedTipsActivity
import com.valmelor.sdk.util.Preferences
import org.junit.After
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
import java.time.Duration

/** The other-version screens, each started as a caller would start it. */
@RunWith(RobolectricTestRunner::class)
class OtherVersionScreensTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() = TestHost.serve()
    }

    /**
     * A getter, so each read returns the server TestHost currently holds.
     */
    private val server get() = TestHost.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        TestHost.start()
    }

    /**
     * Clearing the static flag after every test keeps later tests on the normal endpoint, even
     * when the test that set it failed.
     */
    @After
    fun normalEndpoint() {
        PluginHostCompat.useOfficialRealnameAuthApi = false
    }

    /**
     * Microseconds modulo 10^8, zero-padded to eight digits: a nanoTime of 123456789012345 gives
     * 123456789012, then 56789012, so "139" + uniq() is an 11-digit mobile.
     */
    private fun uniq() = (System.nanoTime() / 1000 % 100000000).toString().padStart(8, '0')
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Searches the whole activity, so any screen's views can be reached.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.type(id: Int, text: String?) = v<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = v<View>(id).performClick()
    /**
     * Takes the next intent recorded as started on from, and builds and sets up that activity;
     * each call pops one intent.
     */
    private inline fun <reified T : Activity> started(from: Activity = TestHost.game): T =
        Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()

    /** LoginActivity, its login screen on the back stack, then [fragment] over it, as LoginActivity shows its screens. */
    private fun host(fragment: android.support.v4.app.Fragment): LoginActivity {
        // With no saved account the first screen is RegisterFragment, so startLogin is called to
        // put the login screen in place before fragment is shown over it. Idling runs the pending
        // transaction.
        val a = TestHost.loginActivity()
        val first = { a.supportFragmentManager.findFragmentById(R.id.plugin_login_container) }
        TestHost.waitFor("first screen") { first() is RegisterFragment || a.findViewById<EditText?>(R.id.loginUsernameEdit)?.text?.isNotEmpty() == true }
        if (first() is RegisterFragment) a.startLogin()
        a.replaceFrag(R.id.plugin_login_container, fragment, true)
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    /**
     * The button turning disabled is taken as the sign that the code was sent and the countdown
     * started.
     */
    private fun codeRequested(a: Activity, mobile: String) {
        a.type(R.id.edit_mobile, mobile)
        a.click(R.id.btn_get_sms_code)
        TestHost.waitFor("code sent") { !a.v<View>(R.id.btn_get_sms_code).isEnabled }
    }

    /**
     * Unless a code is given, the server's "phonelogin" code for the mobile is used.
     */
    private fun mobileRegister(mobile: String, code: String? = null): LoginActivity {
        val a = host(MobileRegisterFragment.newInstance())
        codeRequested(a, mobile)
        a.type(R.id.edit_sms_code, code ?: server.smsCode(mobile, "phonelogin"))
        a.click(R.id.register)
        return a
    }

    private fun waitLogin() = TestHost.waitFor("login", 100) { TestHost.events.any { it.startsWith("login:") } }

    /**
     * Registers a fresh account and merges the extra fields into its map, so a later pair
     * overrides the same key. The map round-trips through Gson into a UserProfile, which is cached
     * in PluginCache and reported through onLoginSuccess.
     */
    private fun loggedIn(vararg fields: Pair<String, String>): UserProfile {
        val p = Gson().fromJson(Gson().toJson(server.register("t6u" + uniq(), "secret1") + fields), UserProfile::class.java)
        PluginCache.getInstance().userProfile = p
        KYInnerApi.getInstance().onLoginSuccess(UserInfo().apply { userId = p.userId; accessToken = p.sessionId; username = p.username })
        return p
    }

    @Test
    fun mobileRegisterLogsInANewAccount() {
        val a = host(MobileRegisterFragment.newInstance())
        val mobile = "139" + uniq()
        val getCode = a.v<TextView>(R.id.btn_get_sms_code)
        a.type(R.id.edit_mobile, "1390000")
        getCode.performClick()
        // A 7-digit mobile is refused locally, before any request.
        assertEquals("请输入正确的手机号", toast())
        codeRequested(a, mobile)
        assertEquals("短信发送成功，请及时查收。", toast())
        assertTrue(getCode.text.endsWith("s后获取"))
        // The countdown still runs after 59 s, and at 60 s the button is enabled again with its
        // original label.
        idle(59000)
        assertFalse(getCode.isEnabled)
        idle(1000)
        assertTrue(getCode.isEnabled)
        assertEquals(a.getString(R.string.get_sms_code), getCode.text.toString())
        // Unchecked agreement is reported before the missing code.
        a.v<CheckBox>(R.id.user_agreement_cb).isChecked = false
        a.click(R.id.register)
        assertEquals("请先同意《示例游戏许可及服务协议》", toast())
        a.v<CheckBox>(R.id.user_agreement_cb).isChecked = true
        a.click(R.id.register)
        assertEquals("请输入验证码", toast())
        a.type(R.id.edit_sms_code, server.smsCode(mobile, "phonelogin"))
        a.click(R.id.register)
        waitLogin()
        assertTrue(TestHost.events.toString(), TestHost.events.contains("newRegister"))
    }

    @Test
    fun mobileRegisterOnTheOfficialEndpointThenAgainAsAnExistingAccount() {
        val mobile = "138" + uniq()
        PluginHostCompat.useOfficialRealnameAuthApi = true
        // "0" is refused locally as a wrongly formed code, before any request.
        val a = mobileRegister(mobile, "0")
        assertEquals("请输入正确的验证码", toast())
        // Maps each digit d to 9 - d, e.g. "123456" becomes "876543". Since 9 - d never equals d,
        // the code is well formed yet differs from the real one in every digit, so the server must
        // refuse it.
        val wrong = server.smsCode(mobile, "phonelogin").map { '0' + ('9' - it) }.joinToString("")
        a.type(R.id.edit_sms_code, wrong)
        a.click(R.id.register)
        TestHost.waitFor("server error") { toast() == "验证码错误" }
        a.type(R.id.edit_sms_code, server.smsCode(mobile, "phonelogin"))
        a.click(R.id.register)
        waitLogin()
        assertTrue(TestHost.events.contains("newRegister"))

        PluginHostCompat.useOfficialRealnameAuthApi = false
        Prefs.getPrefs().edit().putBoolean("AUTO_LOGIN", false).commit()
        TestHost.events.clear()
        // Registering the same mobile again, on the normal endpoint, logs in the existing account
        // without newRegister.
        mobileRegister(mobile)
        waitLogin()
        assertFalse(TestHost.events.toString(), TestHost.events.contains("newRegister"))
    }

    @Test
    fun loginHelperCopiesDialsAndGoesBack() {
        val a = host(LoginHelperFragment.newInstance())
        val clip = { (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString() }
        a.click(R.id.copy_wx_num)
        // The two copy buttons share the clipboard, and the copy toast is checked with the first.
        assertEquals("example_service" to "复制成功", clip() to toast())
        a.click(R.id.copy_qq_num)
        assertEquals("100000000", clip())
        a.click(R.id.dial)
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:01000000000", dial.action to dial.dataString)
        // Back returns to the login screen that host put underneath, without finishing the
        // activity.
        a.click(R.id.abc_back)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.plugin_login_container) is LoginFragment)
        assertFalse(a.isFinishing)
    }

    @Test
    fun emulatorAlertLeadsToABindingFormThatCannotBeClosed() {
        val a = Robolectric.buildActivity(NotSupportEmulatorActivity::class.java, Intent(app, NotSupportEmulatorActivity::class.java)).setup().get()
        val screen = { a.supportFragmentManager.findFragmentById(R.id.container) }
        // The alert is shown first; OK replaces it with BindingMobileFragment, whose close view is
        // hidden and which back cannot leave.
        assertTrue(screen() is NotSupportEmulatorActivity.NotSupportEmulatorAlertFragment)
        a.click(R.id.ok)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen() is BindingMobileFragment)
        assertEquals(View.GONE, a.v<View>(R.id.abc_close).visibility)
        a.onBackPressed()
        assertFalse(a.isFinishing)
    }

    @Test
    fun forbiddenLoginAlertShowsTheReason() {
        // A plain FragmentActivity is enough to host the dialog; OK dismisses it.
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = ForbiddenLoginAlertDialog.newInstance("账号已被封禁")
        dialog.show(a.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("账号已被封禁", dialog.dialog!!.findViewById<TextView>(R.id.message).text.toString())
        dialog.dialog!!.findViewById<View>(R.id.abc_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun noticeReminderShowsThePageAndOpensLinksInH5Page() {
        // starter only records the intent on the game activity; started then builds
        // RemindingActivity from it.
        RemindingActivity.starter(TestHost.game, RemindEvent.NOTICE, Bundle().apply { putString("LINK", "http://127.0.0.1/notice") })
        val a = started<RemindingActivity>()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is NoticeFragment)
        val web = a.v<ViewGroup>(R.id.web_view_container).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1/notice", shadowOf(web).lastLoadedUrl)
        // Returning true means the reminder takes the link itself: it opens it in H5PageActivity
        // and finishes.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1/event"))
        val page = started<H5PageActivity>(a)
        assertEquals("http://127.0.0.1/event", shadowOf(page.v<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)
        assertTrue(a.isFinishing)
    }

    @Test
    fun bindingMobileReminderBindsThenOpensTheGifts() {
        val profile = loggedIn()
        // Registering UserCenterActivity with the shadow package manager lets the activity started
        // after binding be checked by class name.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, "com.valmelor.sdk.plugin.center.UserCenterActivity"))
        RemindingActivity.starter(TestHost.game, RemindEvent.BINDING_MOBILE)
        val a = started<RemindingActivity>()
        a.click(R.id.binding_mobile)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, a.v<View>(R.id.abc_close).visibility)
        val mobile = "137" + uniq()
        codeRequested(a, mobile)
        // The binding code is issued under the "bind" type.
        a.type(R.id.edit_sms_code, server.smsCode(mobile, "bind"))
        a.click(R.id.abc_submit)
        TestHost.waitFor("bound") { a.isFinishing }
        // The new mobile must be stored both on the server and in the cached profile.
        assertEquals(mobile to mobile, server.mobileOf(profile.userId) to PluginCache.getInstance().userProfile!!.mobile)
        assertEquals("com.valmelor.sdk.plugin.center.UserCenterActivity", shadowOf(a).nextStartedActivity.component!!.className)

        RemindingActivity.starter(TestHost.game, RemindEvent.BINDING_MOBILE)
        val ignored = started<RemindingActivity>()
        // Choosing ignore just finishes the reminder.
        ignored.click(R.id.ignore)
        assertTrue(ignored.isFinishing)
    }

    @Test
    fun loggedInRemindChainOpensOnlyTheFormOrTheBindingAndNoticeReminders() {
        // A profile with realnameAlertGrade "3" opens only the AuthTipFrag form, which back does
        // not close; the game starts nothing else.
        handlingLoggedInRemind(TestHost.game, loggedIn("realnameAlertGrade" to "3"))
        val form = started<LoggedTipsActivity>()
        assertTrue(form.supportFragmentManager.findFragmentById(R.id.tips_container) is AuthTipFrag)
        form.onBackPressed()
        assertFalse(form.isFinishing)
        assertEquals(null, shadowOf(TestHost.game).nextStartedActivity)

        idle(Duration.ofDays(1).toMillis()) // Robolectric's clock starts on the day of time 0, the reminder's default
        handlingLoggedInRemind(TestHost.game, loggedIn("noticeLink" to "http://127.0.0.1/notice"))
        // Drains every intent started from the game. With a notice link and no mobile there are
        // exactly two, both RemindingActivity; their events are sorted so the launch order does
        // not matter.
        val started = generateSequence { shadowOf(TestHost.game).nextStartedActivity }.toList()
        assertEquals(setOf(RemindingActivity::class.java.name), started.map { it.component!!.className }.toSet())
        assertEquals(listOf(RemindEvent.NOTICE.value, RemindEvent.BINDING_MOBILE.value), started.map { it.getIntExtra("REMIND_EVENT", 0) }.sorted())

        val withMobile = loggedIn("mobile" to "13700000000")
        // With a mobile the form is shown once; after SystemClock is set to the current time, a
        // second call starts nothing.
        handlingLoggedInRemind(TestHost.game, withMobile)
        val closeable = started<LoggedTipsActivity>()
        assertTrue(closeable.supportFragmentManager.findFragmentById(R.id.tips_container) is AuthTipFrag)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // the clock the form stored its time by
        handlingLoggedInRemind(TestHost.game, withMobile)
        assertEquals(null, shadowOf(TestHost.game).nextStartedActivity)
    }

    @Test
    fun remindingFinishesOnAMissingOrWrongEvent() {
        // Both an intent with no REMIND_EVENT and one with event 0 finish the activity at once.
        for (intent in listOf(Intent(app, RemindingActivity::class.java), Intent(app, RemindingActivity::class.java).putExtra("REMIND_EVENT", 0))) {
            assertTrue(Robolectric.buildActivity(RemindingActivity::class.java, intent).setup().get().isFinishing)
        }
    }

    /** A game activity held in one orientation whatever the device's. */
    class Game : Activity() {
        /**
         * The orientation that getResources reports; it can be changed after the activity is
         * built.
         */
        var orientation = Configuration.ORIENTATION_PORTRAIT
        /**
         * Copies the real configuration and overwrites only its orientation, so resources follow
         * this field rather than the device qualifiers.
         */
        override fun getResources(): Resources =
            createConfigurationContext(Configuration(super.getResources().configuration).also { it.orientation = orientation }).resources
    }

    @Test
    fun happyBirthdayFollowsTheGameOrientationAndVipLevel() {
        // Portrait must give a VERTICAL layout and vip "3"; landscape must give HORIZONTAL and vip
        // "0". Qualifiers are set to the opposite orientation, so the layout has to follow the
        // game, not the device.
        val cases = listOf(Triple(Configuration.ORIENTATION_PORTRAIT, "3", LinearLayout.VERTICAL), Triple(Configuration.ORIENTATION_LANDSCAPE, "0", LinearLayout.HORIZONTAL))
        for ((orientation, vip, layout) in cases) {
            RuntimeEnvironment.setQualifiers(if (orientation == Configuration.ORIENTATION_PORTRAIT) "land" else "port")
            val game = Robolectric.buildActivity(Game::class.java).setup().get().also { it.orientation = orientation }
            KYInnerApi.getInstance().setGameActivity(game)
            // Reset each round, because showing the page sets BIRTH_SHOWED to true, as the last
            // assertion checks.
            Preferences.putBoolean("BIRTH_SHOWED", false)
            loggedIn("vipLevel" to vip, "vipPercent" to "5%", "vipMoney" to "88")
            HappyBirthdayActivity.starter(game)
            val a = started<HappyBirthdayActivity>(game)
            assertEquals(layout, (a.v<View>(R.id.birth_image).parent.parent as LinearLayout).orientation)
            // Vip level "3" gets the vip greeting with "5%" and "88" filled in; level "0" gets the
            // normal greeting.
            val text = if (vip == "3") a.getString(R.string.fmt_birth_award_vip, "5%", "88") else a.getString(R.string.fmt_birth_award_normal)
            assertEquals(text, a.v<TextView>(R.id.birth_greeting).text.toString())
            assertTrue(Preferences.getBoolean("BIRTH_SHOWED", false))
        }
    }

    @Test
    fun storagePermissionReportOnlyWithoutPermission() {
        val before = server.permissionReports()
        // Without storage permission one report reaches the server.
        reportExternalStoragePermDenied()
        TestHost.waitFor("report") { server.permissionReports() > before }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        reportExternalStoragePermDenied()
        // Once read and write are granted, the sleep and idle give any stray report time to arrive
        // before the count must still be before + 1.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 1, server.permissionReports())
    }

    @Test
    fun validateMobileNumRules() {
        // Empty input has its own message; 10 digits, a leading 2, 12 digits and a letter share
        // the other. Only an 11-digit number starting with 1 passes, with no toast.
        val cases = listOf("" to "请输入手机号", "1380000000" to "请输入正确的手机号", "23800000000" to "请输入正确的手机号",
            "138000000001" to "请输入正确的手机号", "1380000000a" to "请输入正确的手机号")
        for ((mobile, message) in cases) {
            assertFalse(mobile, validateMobileNum(app, mobile))
            assertEquals(message, toast())
        }
        ShadowToast.reset()
        assertTrue(validateMobileNum(app, "13800000000"))
        assertEquals(null, toast())
    }

    @Test
    fun bindingShowsTheServerErrorAndStartsNoCountdown() {
        // The first account binds other through the emulator flow; a second account then asks for
        // a code for the same number.
        val other = "136" + uniq()
        loggedIn()
        val a = Robolectric.buildActivity(NotSupportEmulatorActivity::class.java).setup().get()
        a.click(R.id.ok)
        shadowOf(Looper.getMainLooper()).idle()
        codeRequested(a, other)
        a.type(R.id.edit_sms_code, server.smsCode(other, "bind"))
        a.click(R.id.abc_submit)
        TestHost.waitFor("bound") { a.isFinishing }
        loggedIn()
        val b = Robolectric.buildActivity(NotSupportEmulatorActivity::class.java).setup().get()
        b.click(R.id.ok)
        shadowOf(Looper.getMainLooper()).idle()
        b.type(R.id.edit_mobile, other)
        b.click(R.id.btn_get_sms_code)
        // The server's refusal comes as a toast, the code button stays enabled (no countdown
        // starts) and the activity stays open.
        TestHost.waitFor("server error") { toast() == "该手机号已注册" }
        assertTrue(b.v<View>(R.id.btn_get_sms_code).isEnabled)
        assertFalse(b.isFinishing)
    }
}

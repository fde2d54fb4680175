/*
 * Robolectric tests that drive LoginActivity's sign-in and register screens through their views
 * and check what each action leaves behind. Every test gets a fresh host from TestHost.start in
 * @Before and opens LoginActivity through start or loginScreen. It then types into EditTexts and
 * clicks views, idling the main looper so that posted work runs. Results are read from the latest
 * toast, the fragment in plugin_login_container, TestHost.events (what the game side was told),
 * KYSDKRepository's saved accounts and login records, and started services and activities. The
 * shared server object is used both to seed accounts and to read SMS codes and permission-report
 * counts. The view helpers search the current fragment's view, so they only work after activity is
 * set and a screen has been committed.
 */
package com.valmelor.sdk.plugin.login

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.valmelor.sdk.KYInnerApi
import com.valmelor.sdk.internal.data.KYSDKRepository
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.plugin.PluginExecutors
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.TestHost
import com.valmelor.sdk.plugin.TestHost.server
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.floater2.FloaterImpl
import com.valmelor.sdk.plugin.login.tip.LoggedTipsActivity
import com.valmelor.sdk.plugin.service.HeartbeatService
import com.valmelor.sdk.plugin.service.TrialService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** Account login, the saved-account picker, register by username, register by phone and the one-click trial. */
@RunWith(RobolectricTestRunner::class)
class AccountSignInTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() = TestHost.serve()
    }

    /**
     * Set by start, or directly in the paused-activity test; any helper used before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: LoginActivity
    /**
     * A getter, so each read returns the shadow of the current Application; it is used to grant
     * permissions, pop started services and reach the latest popup window.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun host() {
        TestHost.start()
    }

    /**
     * Waiting for screen() to be non-null matters because the first fragment is committed after
     * the activity starts, and v would otherwise fail on its !!.
     */
    private fun start() {
        activity = TestHost.loginActivity()
        TestHost.waitFor("a screen") { screen() != null }
    }

    /**
     * Returns whichever fragment fills the container at the moment of the call: login form,
     * register screen, PhoneLoginFragment and so on.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.plugin_login_container)
    /**
     * Searches only the current fragment's view, not the whole activity, so a view belonging to a
     * replaced fragment is not found; the cast to T is unchecked.
     */
    private fun <T : View> v(id: Int): T = screen()!!.view!!.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun type(id: Int, s: String) = v<EditText>(id).setText(s)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Advances the main looper's clock by ms and runs every task due by then, so idle(0) runs only
     * what is already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Expected screenshot path: for "t4aeve" it is t4aeve.jpg in the public Pictures directory.
     */
    private fun picture(name: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "$name.jpg")

    /**
     * Idling after performClick lets the handler's posted main-thread work, such as toasts and
     * fragment transactions, finish before the next assertion reads state.
     */
    private fun click(id: Int) {
        v<View>(id).performClick()
        idle(0)
    }

    private fun closed() = TestHost.waitFor("screen closed", 100) { activity.isFinishing }

    /**
     * In these tests, start with no saved account opens a screen that has registerBtn, while
     * clearing AUTO_LOGIN first opens one that has the login button.
     */
    private fun loginScreen() {
        Prefs.putBoolean("AUTO_LOGIN", false)
        start()
    }

    @Test
    fun accountLoginReachesTheGame() {
        // The account exists only on the server; nothing is saved locally, which is why
        // loginScreen is used instead of start.
        server.register("t4abob", "secret1")
        loginScreen()
        type(R.id.loginUsernameEdit, "t4abob")
        type(R.id.loginPasswordEdit, "secret1")
        click(R.id.login)
        closed()
        assertEquals("t4abob", activity.findViewById<TextView>(R.id.successUsername).text.toString())
        // The game receives newRegister before the login event, even though the account was
        // registered on the server beforehand.
        assertEquals(listOf("newRegister", "login:t4abob"), TestHost.events)
        // The record is written asynchronously, so the test waits for it before reading the saved
        // user.
        TestHost.waitFor("login record") { KYSDKRepository.queryLastLoginRecord() != null }
        val saved = KYSDKRepository.queryLoggedUsers()[0]
        // The saved account keeps the password exactly as typed.
        assertEquals("t4abob/secret1", saved.username + "/" + saved.pwd)
        assertEquals(saved.userId, KYSDKRepository.queryLastLoginRecord().uid)
        assertSame(FloaterImpl.instance, KYInnerApi.getInstance().floater)
        // nextStartedService pops from a queue, so these two lines also check the order: the
        // heartbeat service is started before the trial service.
        assertEquals(HeartbeatService::class.java.name, app.nextStartedService.component!!.className)
        assertEquals(TrialService::class.java.name, app.nextStartedService.component!!.className)
        assertEquals(LoggedTipsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * The checks run in a fixed order: an empty username is reported first, then an empty
     * password, and only after both pass is the server asked.
     */
    @Test
    fun accountLoginRules() {
        server.register("t4acat", "secret1")
        loginScreen()
        click(R.id.login)
        assertEquals("请输入用户名", toast())
        type(R.id.loginUsernameEdit, "t4acat")
        click(R.id.login)
        assertEquals("请输入密码", toast())
        type(R.id.loginPasswordEdit, "wrong1")
        click(R.id.login)
        // The server's answer arrives off the click's call stack, so the toast is awaited rather
        // than asserted straight after the click.
        TestHost.waitFor("server message") { toast() == "用户名或密码错误" }
        // After a server rejection the login button is enabled again and the game has been told
        // nothing.
        assertTrue(v<View>(R.id.login).isEnabled)
        assertTrue(TestHost.events.isEmpty())
    }

    @Test
    fun successShownWhilePausedIsReportedOnResume() {
        // The activity is built through a controller, not TestHost.loginActivity, so that the test
        // can pause and resume it itself.
        ShadowChoreographer.setPaused(true)
        server.register("t4agus", "secret1")
        Prefs.putBoolean("AUTO_LOGIN", false)
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        activity = controller.get()
        TestHost.waitFor("a screen") { screen() != null }
        type(R.id.loginUsernameEdit, "t4agus")
        type(R.id.loginPasswordEdit, "secret1")
        click(R.id.login)
        TestHost.waitFor("success card", 16) { activity.findViewById<View>(R.id.login_success_card).visibility == View.VISIBLE }
        // Once the success card is visible the activity is paused and 3 s of looper time pass; it
        // must neither finish nor report the login until it is resumed.
        controller.pause()
        idle(3000)
        assertFalse(activity.isFinishing || "login:t4agus" in TestHost.events)
        controller.resume()
        closed()
        assertTrue("login:t4agus" in TestHost.events)
    }

    @Test
    fun savedAccountsReadAfterLeavingTheLoginScreen() {
        KYSDKRepository.insertLoggedUser(LoggedUser("1", "t4ahal", "pwdhal", ""))
        // gate blocks the disk-IO executor, so the saved-account read queued by the login screen
        // stays stuck behind it while the test moves on to RegisterFragment.
        val gate = CountDownLatch(1)
        PluginExecutors.runOnDiskIo { gate.await() }
        loginScreen()
        click(R.id.quickRegister)
        assertTrue(screen() is RegisterFragment)
        gate.countDown()
        // read.await returns only once this later disk task has run, and the test takes that to
        // mean the earlier queued read has finished too.
        val read = CountDownLatch(1)
        PluginExecutors.runOnDiskIo { read.countDown() }
        read.await()
        idle(0)
        // Back returns to the login screen, and the picker must still show the account that was
        // read while that screen was away.
        activity.onBackPressed()
        idle(0)
        click(R.id.loggedUsers)
        val list = app.latestPopupWindow.contentView.findViewById<ListView>(R.id.listView)
        assertEquals("t4ahal", (list.adapter.getItem(0) as LoggedUser).username)
    }

    @Test
    fun pickerListsSavedAccountsNewestFirst() {
        // Accounts are inserted oldest first, yet the form is prefilled with the newer one and the
        // picker lists it at row 0.
        KYSDKRepository.insertLoggedUser(LoggedUser("1", "t4aold", "pwdold", ""))
        KYSDKRepository.insertLoggedUser(LoggedUser("2", "t4anew", "pwdnew", ""))
        start()
        TestHost.waitFor("newest filled in") { text(R.id.loginUsernameEdit) == "t4anew" }
        click(R.id.loggedUsers)
        val popup = app.latestPopupWindow
        val list = popup.contentView.findViewById<ListView>(R.id.listView)
        assertEquals(listOf("t4anew", "t4aold"), (0..1).map { (list.adapter.getItem(it) as LoggedUser).username })
        // Clicking position 1 (id 1) picks the older account, fills both fields with its
        // credentials and dismisses the popup.
        list.performItemClick(null, 1, 1)
        assertEquals("t4aold/pwdold", text(R.id.loginUsernameEdit) + "/" + text(R.id.loginPasswordEdit))
        assertFalse(popup.isShowing)
    }

    @Test
    fun usernameRegisterRules() {
        server.register("t4ataken", "secret1")
        start()
        val agreement = v<CheckBox>(R.id.user_agreement_check)
        // The agreement box starts checked; unchecking it makes register fail with the agreement
        // toast before any field is checked.
        assertTrue(agreement.isChecked)
        click(R.id.user_agreement_check)
        click(R.id.registerBtn)
        assertEquals("请先同意《示例游戏许可及服务协议》", toast())
        click(R.id.user_agreement_check)
        // Each row is typed and submitted in turn: empty name, the 3-character "t4a", a
        // 6-character name with no password, then the 3-character password "123". The toast
        // sequence shows the name rules are checked before the password rules.
        for ((user, pwd, msg) in listOf(Triple("", "", "请输入用户名！"), Triple("t4a", "", "用户名不得小于6位!"),
                Triple("t4aaaa", "", "请输入密码！"), Triple("t4aaaa", "123", "密码不得小于6位!"))) {
            type(R.id.loginUsernameEdit, user)
            type(R.id.loginPasswordEdit, pwd)
            click(R.id.registerBtn)
            assertEquals(msg, toast())
        }
        // A taken name is refused by the server; the register button is enabled again and the game
        // is told nothing.
        type(R.id.loginUsernameEdit, "t4ataken")
        type(R.id.loginPasswordEdit, "secret2")
        click(R.id.registerBtn)
        TestHost.waitFor("duplicate refused") { toast() == "用户名已存在" }
        assertTrue(v<View>(R.id.registerBtn).isEnabled)
        assertTrue(TestHost.events.isEmpty())
    }

    /**
     * Registers the given name with the fixed password "pass123" and expects the game to hear
     * newRegister, then that name's login.
     */
    private fun registerByUsername(name: String) {
        start()
        type(R.id.loginUsernameEdit, name)
        type(R.id.loginPasswordEdit, "pass123")
        click(R.id.registerBtn)
        closed()
        assertEquals(listOf("newRegister", "login:$name"), TestHost.events)
    }

    @Test
    fun usernameRegisterWithStoragePermissionSavesScreenshot() {
        // Report count is snapshotted first; with storage permission granted, the screenshot is
        // written, no file name in Pictures contains the password, and the count stays the same.
        val reports = server.permissionReports()
        app.grantPermissions(WRITE_EXTERNAL_STORAGE)
        registerByUsername("t4aeve")
        assertTrue(picture("t4aeve").exists())
        assertFalse(picture("t4aeve").parentFile!!.list()!!.any { "pass123" in it })
        assertEquals(reports, server.permissionReports())
    }

    @Test
    fun usernameRegisterWithoutStoragePermissionReportsIt() {
        // Without the permission no screenshot exists, and the server's report count must rise by
        // exactly one.
        val reports = server.permissionReports()
        registerByUsername("t4afay")
        assertFalse(picture("t4afay").exists())
        TestHost.waitFor("permission report") { server.permissionReports() == reports + 1 }
    }

    @Test
    fun phoneRegisterCountsDownAndLogsIn() {
        start()
        click(R.id.phoneTab)
        // Both the code button and register refuse an empty mobile with the same toast, before any
        // request is made.
        click(R.id.loginSMSCode)
        assertEquals("请输入手机号", toast())
        click(R.id.registerBtn)
        assertEquals("请输入手机号", toast())
        type(R.id.loginMobileEdit, "13900004001")
        type(R.id.loginSMSCodeEdit, "123456")
        click(R.id.registerBtn)
        // "123456" is not the issued code, so the server refuses it.
        TestHost.waitFor("code refused") { toast() == "验证码错误" }
        click(R.id.loginSMSCode)
        TestHost.waitFor("countdown") { !v<View>(R.id.loginSMSCode).isEnabled }
        // The label holds a two-digit count starting with 5, i.e. 50 to 59, so the countdown has
        // just begun; after 60 s of looper time the original label is back and the button is
        // enabled again.
        assertTrue(text(R.id.loginSMSCode).matches(Regex("5\\ds后获取")))
        idle(60000)
        assertEquals("获取验证码", text(R.id.loginSMSCode))
        assertTrue(v<View>(R.id.loginSMSCode).isEnabled)
        // The real code is read from the server under the "reg" type for this mobile.
        type(R.id.loginSMSCodeEdit, server.smsCode("13900004001", "reg"))
        click(R.id.registerBtn)
        closed()
        assertEquals("newRegister", TestHost.events[0])
        // The account name is generated, so only the login prefix is checked.
        assertTrue(TestHost.events[1].startsWith("login:"))
    }

    @Test
    fun registeredMobileOpensSmsLogin() {
        // The mobile is registered through synchronous API calls before any screen opens. Asking
        // for a code on the register tab then moves to PhoneLoginFragment with the number kept,
        // and a "phonelogin" code is requested.
        PluginApi.service().smsCode("13900004002", "reg").execute()
        PluginApi.service().mobileRegister("13900004002", server.smsCode("13900004002", "reg")).execute()
        start()
        click(R.id.phoneTab)
        type(R.id.loginMobileEdit, "13900004002")
        click(R.id.loginSMSCode)
        TestHost.waitFor("SMS login") { screen() is PhoneLoginFragment }
        assertEquals("13900004002", text(R.id.loginMobileEdit))
        TestHost.waitFor("code requested") { server.smsCode("13900004002", "phonelogin") != null }
    }

    @Test
    fun oneClickTrial() {
        app.grantPermissions(WRITE_EXTERNAL_STORAGE)
        start()
        click(R.id.loginTrial)
        closed()
        TestHost.waitFor("account saved") { KYSDKRepository.queryLastLoginRecord() != null }
        val user = KYSDKRepository.queryLoggedUsers()[0]
        // The generated password is passed as the failure message; it must be exactly six digits,
        // and the screenshot is saved under the generated username.
        assertTrue(user.pwd, user.pwd.matches(Regex("\\d{6}")))
        assertTrue(picture(user.username).exists())
        assertEquals(listOf("newRegister", "login:" + user.username), TestHost.events)
    }
}

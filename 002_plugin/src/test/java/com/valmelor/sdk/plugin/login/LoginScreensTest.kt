/*
 * Tests that walk LoginActivity's secondary screens as a user would: SMS login, forgotten
 * password, the help page, timed auto login and the back button. Each test gets a fresh host in
 * @Before and opens LoginActivity through TestHost.loginActivity, reassigning a whenever a new one
 * is opened. Views are then found in the whole activity, not in one fragment. Progress is checked
 * with waitFor on the container's fragment, the latest toast, TestHost.events and a.isFinishing,
 * because server replies arrive asynchronously. Accounts, sessions and SMS codes are set up or
 * read through TestHost.server, KYSDKRepository and PluginApi.
 */
package com.valmelor.sdk.plugin.login

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valmelor.sdk.KYInnerApi
import com.valmelor.sdk.bean.UserInfo
import com.valmelor.sdk.internal.data.KYSDKRepository
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.internal.data.LoginRecord
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.TestHost
import com.valmelor.sdk.plugin.TestHost.server
import com.valmelor.sdk.plugin.TestHost.waitFor
import com.valmelor.sdk.plugin.api.PluginApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** SMS login, forgot password, login help, auto login and back, from LoginActivity as a user goes. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() = TestHost.serve()
    }

    private lateinit var a: LoginActivity

    @Before
    fun host() {
        TestHost.start()
    }

    private fun screen() = a.supportFragmentManager.findFragmentById(R.id.plugin_login_container)
    private fun type(id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun click(id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Waits rather than asserting, since the toast usually comes from a server reply.
     */
    private fun toastIs(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }
    /**
     * Needs both the login event and a finishing activity.
     */
    private fun loggedIn(name: String) = waitFor("login of $name", 100) { "login:$name" in TestHost.events && a.isFinishing }

    /** LoginActivity on the login screen (a saved account, no login record), then the screen behind [id]. */
    private fun open(id: Int) {
        // A saved account makes the login form the first screen; waiting for its username field to
        // be filled means the screen is ready before the click.
        KYSDKRepository.insertLoggedUser(LoggedUser("1", "saved", "secret1", ""))
        a = TestHost.loginActivity()
        waitFor("login screen") { screen() is LoginFragment && a.findViewById<EditText>(R.id.loginUsernameEdit).text.isNotEmpty() }
        click(id)
        // Done when a different fragment fills the container and its view has been created.
        waitFor("screen behind $id") { screen() !is LoginFragment && screen()!!.view != null }
    }

    /**
     * Returns a six-digit code that differs from the real one: "111111" normally, or "222222" when
     * the real code is "111111".
     */
    private fun wrongCode(code: String) = if (code == "111111") "222222" else "111111"

    @Test
    fun smsLogin() {
        open(R.id.smsLogin)
        type(R.id.loginMobileEdit, "17704170701")
        click(R.id.loginSMSCode)
        waitFor("countdown") { !a.findViewById<TextView>(R.id.loginSMSCode).isEnabled }
        // The code the server issued for this mobile under the "phonelogin" type.
        val code = server.smsCode("17704170701", "phonelogin")
        type(R.id.loginSMSCodeEdit, wrongCode(code))
        click(R.id.login)
        toastIs("验证码错误")
        assertTrue(a.findViewById<View>(R.id.login).isEnabled && TestHost.events.isEmpty())
        type(R.id.loginSMSCodeEdit, code)
        click(R.id.login)
        waitFor("login", 100) { TestHost.events.any { it.startsWith("login:u") } && a.isFinishing }
        // An SMS-login account is named "u" followed by its userId, so stripping the prefix gives
        // the id the server maps back to the mobile.
        val userId = TestHost.events.first { it.startsWith("login:u") }.removePrefix("login:u")
        assertEquals("17704170701", server.mobileOf(userId))
        assertTrue("newRegister" in TestHost.events)

        // commit writes synchronously, so the next LoginActivity reads AUTO_LOGIN as false and
        // shows the saved "u<id>" account on the login form.
        Prefs.getPrefs().edit().putBoolean("AUTO_LOGIN", false).commit()
        a = TestHost.loginActivity()
        // The nullable type lets the check return false while the field does not exist yet.
        waitFor("saved account") { a.findViewById<EditText?>(R.id.loginUsernameEdit)?.text.toString() == "u$userId" }
        click(R.id.login)
        // The same account must log in a second time from the saved entry.
        waitFor("login again", 100) { TestHost.events.count { it == "login:u$userId" } == 2 && a.isFinishing }
    }

    @Test
    fun forgetPwdRulesInOrder() {
        open(R.id.loginForgetPwd)
        // Each round submits first, expects the toast for the first rule still unmet, then fills
        // that field from inputs. The order is mobile, empty password, the 5-character "12345"
        // being too short, then the code.
        val rules = listOf(
            R.id.loginMobileEdit to "请输入手机号", R.id.loginPasswordEdit to "请输入密码！",
            R.id.loginPasswordEdit to "密码不得小于6位!", R.id.loginSMSCodeEdit to "请输入验证码"
        )
        val inputs = listOf("17704170802", "12345", "123456", "123456")
        rules.forEachIndexed { i, (id, msg) ->
            click(R.id.loginAlterPwd)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
            type(id, inputs[i])
        }
        assertTrue(a.findViewById<View>(R.id.loginAlterPwd).isEnabled)
    }

    @Test
    fun forgetPwdChangesPassword() {
        val mobile = "17704170801"
        // Setup through synchronous API calls: an SMS login creates the account and returns its
        // username, then a "notice" code sets its password to "oldpass1".
        PluginApi.service().smsCode(mobile, "phonelogin").execute()
        val username = PluginApi.service().mobileLogin(mobile, server.smsCode(mobile, "phonelogin")).execute().body()!!.data.username
        PluginApi.service().smsCode(mobile, "notice").execute()
        PluginApi.service().findBackPassword(mobile, "oldpass1", server.smsCode(mobile, "notice")).execute()
        open(R.id.loginForgetPwd)
        type(R.id.loginMobileEdit, mobile)
        click(R.id.loginSMSCode)
        waitFor("countdown") { !a.findViewById<TextView>(R.id.loginSMSCode).isEnabled }
        type(R.id.loginPasswordEdit, "newpass1")
        // Read after the screen's own request, so this is the code the server holds after that
        // request.
        type(R.id.loginSMSCodeEdit, server.smsCode(mobile, "notice"))
        click(R.id.loginAlterPwd)
        toastIs("密码修改成功")
        waitFor("back to login") { screen() is LoginFragment && screen()!!.view != null }
        type(R.id.loginUsernameEdit, username)
        type(R.id.loginPasswordEdit, "oldpass1")
        click(R.id.login)
        // The old password must now be refused and only the new one must log in.
        toastIs("用户名或密码错误")
        type(R.id.loginPasswordEdit, "newpass1")
        click(R.id.login)
        loggedIn(username)
    }

    @Test
    fun loginHelp() {
        open(R.id.help)
        val clipboard = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Each copy button puts its value on the clipboard; the dial button starts ACTION_DIAL
        // with a tel: URI; back_login returns to the login form.
        click(R.id.plugin_login_copy_wx)
        assertEquals("example_wechat", clipboard.primaryClip!!.getItemAt(0).text.toString())
        click(R.id.plugin_login_copy_qq)
        assertEquals("100000000", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        click(R.id.plugin_login_call_service)
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:01234567890", dial.data.toString())
        click(R.id.back_login)
        waitFor("login screen") { screen() is LoginFragment }
    }

    /** LoginActivity with a saved account and a login record holding a session the server knows. */
    private fun autoLogin(username: String, expired: Boolean = false) {
        ShadowChoreographer.setPaused(true)
        // register returns a map holding userId and sessionId; with expired set, the server ends
        // that session before the screen opens.
        val profile = server.register(username, "secret1")
        val userId = profile["userId"] as String
        if (expired) server.expireSession(userId)
        KYSDKRepository.insertLoggedUser(LoggedUser(userId, username, "secret1", ""))
        KYSDKRepository.insertLoginRecord(LoginRecord(username, null, userId, profile["sessionId"] as String, "game"))
        a = TestHost.loginActivity()
        // The auto-login screen shows the saved username from the login record.
        waitFor("auto login screen", 16) { screen() is AutoLoginFragment && screen()!!.view != null }
        assertEquals(username, a.findViewById<TextView>(R.id.login_username).text.toString())
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun autoLoginAfterTwoSeconds() {
        autoLogin("p10auto")
        // After 1.9 s of looper time plus one real second nothing has happened yet: no event and
        // no cached profile. Only then is the login awaited.
        idle(1900)
        val second = System.currentTimeMillis() + 1000
        waitFor("a second") { System.currentTimeMillis() > second }
        assertTrue(TestHost.events.isEmpty() && PluginCache.getInstance().userProfile == null)
        loggedIn("p10auto")
        a = TestHost.loginActivity()
        waitFor("second auto login", 100) { TestHost.events.count { it == "login:p10auto" } == 2 && a.isFinishing }
        // Two auto logins with the same account produce only one newRegister.
        assertEquals(1, TestHost.events.count { it == "newRegister" })
    }

    @Test
    fun autoLoginExpiredSession() {
        autoLogin("p10expired", expired = true)
        // An expired session leads to the session toast and then the login form, with nothing
        // reported to the game.
        waitFor("会话失效", 100) { ShadowToast.getTextOfLatestToast() == "会话失效" }
        waitFor("login screen") { screen() is LoginFragment }
        assertTrue(TestHost.events.isEmpty())
    }

    @Test
    fun switchAccountCancelsAutoLogin() {
        autoLogin("p10switch")
        // Switching account must cancel the pending auto login: after 3 s of looper time and one
        // real second the form is still shown, no profile is cached and the activity is open.
        click(R.id.loginSwitchAccount)
        waitFor("login screen", 16) { screen() is LoginFragment }
        idle(3000)
        val second = System.currentTimeMillis() + 1000
        waitFor("a second") { System.currentTimeMillis() > second }
        assertTrue(screen() is LoginFragment && PluginCache.getInstance().userProfile == null && !a.isFinishing)
    }

    @Test
    fun back() {
        a = TestHost.loginActivity()
        // With no saved account the first screen is RegisterFragment; back goes to the login form,
        // and back again finishes with a single "failure" event.
        waitFor("register screen") { screen() is RegisterFragment }
        a.onBackPressed()
        waitFor("login screen") { screen() is LoginFragment }
        a.onBackPressed()
        assertEquals(listOf("failure"), TestHost.events)
        assertTrue(a.isFinishing)
        // After onLoginSuccess has been called and a saved account exists, back from the login
        // form finishes the activity without any event.
        KYInnerApi.getInstance().onLoginSuccess(UserInfo())
        TestHost.events.clear()
        KYSDKRepository.insertLoggedUser(LoggedUser("1", "saved", "secret1", ""))
        a = TestHost.loginActivity()
        waitFor("login screen") { screen() is LoginFragment }
        a.onBackPressed()
        assertTrue(TestHost.events.isEmpty() && a.isFinishing)
    }
}

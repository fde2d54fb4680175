/*
 * Tests for two things. The first is the SMS-code check, validateSMSCode, run against a table of
 * inputs. The second is the login screens' handling of a broken account server. serverFailures
 * points api.base.url at a local com.sun HttpServer that answers every path with a fixed status
 * and no body, or at a port nothing listens on. It restarts the host, walks through auto login,
 * SMS login and password reset, and expects one fixed toast per failure with no event sent to the
 * game. The finally block points api.base.url back at TestHost.server, so later tests in the same
 * JVM reach the working server even after a failed assertion.
 */
package com.valmelor.sdk.plugin.login

import android.view.View
import android.widget.EditText
import com.sun.net.httpserver.HttpServer
import com.valmelor.sdk.internal.data.KYSDKRepository
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.internal.data.LoginRecord
import com.valmelor.sdk.plugin.TestHost
import com.valmelor.sdk.plugin.TestHost.waitFor
import com.valmelor.sdk.plugin.validateSMSCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

/** The SMS code rule and the server failures the login screens handle themselves. */
@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() = TestHost.serve()
    }

    @Before
    fun host() {
        TestHost.start()
    }

    @Test
    fun smsCodeIsSixDigits() {
        // Empty input gives one message; 5 digits, 7 digits, a letter and a leading space all give
        // the other, so the rule is exactly six digits with no trimming.
        val cases = listOf("" to "请输入验证码", "12345" to "请输入正确的验证码", "1234567" to "请输入正确的验证码",
            "12a456" to "请输入正确的验证码", " 123456" to "请输入正确的验证码")
        for ((code, msg) in cases) {
            // Resetting first means an earlier case's toast cannot satisfy this case's check.
            ShadowToast.reset()
            assertFalse(code, validateSMSCode(TestHost.game, code))
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
        }
        ShadowToast.reset()
        // A leading zero is accepted, and a valid code shows no toast at all.
        assertTrue(validateSMSCode(TestHost.game, "012345"))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    /** HTTP 500, an empty body (204) and no server at all, through auto login, SMS login and password reset. */
    @Test
    fun serverFailures() {
        // Status 0 is never sent: that server is stopped before the host starts, so the connection
        // itself fails. That case and the 204 empty body share one message.
        val failures = listOf(500 to "服务器不稳定，请稍后重试。", 204 to "网络连接失败，请稍后重试。", 0 to "网络连接失败，请稍后重试。")
        try {
            for ((status, msg) in failures) {
                // Port 0 lets the OS pick a free port, which is read back from broken.address for
                // the URL.
                val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
                // A length of -1 tells HttpServer there is no response body.
                broken.createContext("/") { it.sendResponseHeaders(status, -1); it.close() }
                broken.start()
                System.setProperty("api.base.url", "http://127.0.0.1:${broken.address.port}/")
                if (status == 0) broken.stop(0)
                TestHost.start()
                // A saved account plus a login record make LoginActivity try auto login first;
                // that fails, landing on LoginFragment with the failure toast.
                KYSDKRepository.insertLoggedUser(LoggedUser("1", "saved", "secret1", ""))
                KYSDKRepository.insertLoginRecord(LoginRecord("saved", null, "1", "s1", "game"))
                val a = TestHost.loginActivity()
                fun screen() = a.supportFragmentManager.findFragmentById(R.id.plugin_login_container)
                fun type(id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
                // tap resets the toast so only a new one can match, waits for the expected
                // message, then requires the tapped view to be enabled again.
                fun tap(id: Int) {
                    ShadowToast.reset()
                    a.findViewById<View>(id).performClick()
                    waitFor("$status: $msg after $id", 100) { ShadowToast.getTextOfLatestToast() == msg }
                    assertTrue(a.findViewById<View>(id).isEnabled)
                }
                waitFor("$status: auto login fails to login screen", 100) {
                    screen() is LoginFragment && ShadowToast.getTextOfLatestToast() == msg
                }
                waitFor("login view") { screen()!!.view != null }
                a.findViewById<View>(R.id.smsLogin).performClick()
                waitFor("sms login") { screen() is PhoneLoginFragment && screen()!!.view != null }
                type(R.id.loginMobileEdit, "17704171101")
                tap(R.id.loginSMSCode)
                type(R.id.loginSMSCodeEdit, "123456")
                tap(R.id.login)
                a.onBackPressed()
                waitFor("login screen") { screen() is LoginFragment && screen()!!.view != null }
                a.findViewById<View>(R.id.loginForgetPwd).performClick()
                waitFor("forget pwd") { screen() is ForgetPwdFragment && screen()!!.view != null }
                type(R.id.loginMobileEdit, "17704171101")
                tap(R.id.loginSMSCode)
                type(R.id.loginPasswordEdit, "newpass1")
                type(R.id.loginSMSCodeEdit, "123456")
                tap(R.id.loginAlterPwd)
                // No failure may report anything to the game.
                assertTrue(TestHost.events.isEmpty())
                // Each round stops its own server; for status 0 it is already stopped.
                broken.stop(0)
            }
        } finally {
            System.setProperty("api.base.url", TestHost.server.baseUrl())
        }
    }
}

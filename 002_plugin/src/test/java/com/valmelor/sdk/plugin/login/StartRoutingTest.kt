/*
 * Checks which screen LoginActivity puts in its fragment container for three stored states:
 * nothing saved, a saved account alone, and a saved account with a login record. The last state is
 * checked twice, before and after AUTO_LOGIN is turned off. TestHost.serve runs once for the class
 * and TestHost.start before every test.
 */
package com.valmelor.sdk.plugin.login

import com.valmelor.sdk.internal.data.KYSDKRepository
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.internal.data.LoginRecord
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.TestHost
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screen LoginActivity opens on depends on the saved accounts and the last login record. */
@RunWith(RobolectricTestRunner::class)
class StartRoutingTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() = TestHost.serve()
    }

    @Before
    fun host() {
        TestHost.start()
    }

    /**
     * This is null until a fragment is attached, so each is-check stays false until the activity
     * has picked its screen.
     */
    private fun screenOf(activity: LoginActivity) = activity.supportFragmentManager.findFragmentById(R.id.plugin_login_container)

    @Test
    fun noSavedAccountShowsRegister() {
        val activity = TestHost.loginActivity()
        TestHost.waitFor("register screen") { screenOf(activity) is RegisterFragment }
    }

    @Test
    fun savedAccountWithoutRecordShowsLogin() {
        // A saved user without a LoginRecord skips registration but does not log in automatically.
        KYSDKRepository.insertLoggedUser(LoggedUser("100001", "alice01", "secret1", ""))
        val activity = TestHost.loginActivity()
        TestHost.waitFor("login screen") { screenOf(activity) is LoginFragment }
        assertTrue(screenOf(activity) !is RegisterFragment)
    }

    @Test
    fun savedAccountAndRecordAutoLogsInUnlessTurnedOff() {
        KYSDKRepository.insertLoggedUser(LoggedUser("100001", "alice01", "secret1", ""))
        KYSDKRepository.insertLoginRecord(LoginRecord("alice01", null, "100001", "s1", "app"))
        val auto = TestHost.loginActivity()
        TestHost.waitFor("auto login screen") { screenOf(auto) is AutoLoginFragment }
        // Only this preference changes between the two activities; the user and the record stay
        // stored, so the switch to LoginFragment comes from AUTO_LOGIN being false.
        Prefs.putBoolean("AUTO_LOGIN", false)
        val manual = TestHost.loginActivity()
        TestHost.waitFor("login screen") { screenOf(manual) is LoginFragment }
    }
}

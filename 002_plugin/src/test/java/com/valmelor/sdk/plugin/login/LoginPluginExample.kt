package com.valmelor.sdk.plugin.login

import com.valmelor.sdk.plugin.TestHost
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start of the login plugin, with the host's part done here: the account server stand-in, the URL setting, a
 * game activity and a printing listener given to KYInnerApi, then LoginActivity started by intent.
 * Run: mvn -pl 002_plugin -am test -Dtest=LoginPluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class LoginPluginExample {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() = TestHost.serve()
    }

    @Test
    fun start() {
        TestHost.start()
        println("account server at " + System.getProperty("api.base.url"))
        val activity = TestHost.loginActivity()
        TestHost.waitFor("a screen") { activity.supportFragmentManager.findFragmentById(R.id.plugin_login_container) != null }
        println("screen shown: " + activity.supportFragmentManager.findFragmentById(R.id.plugin_login_container)!!.javaClass.simpleName)
        println("game told: " + TestHost.events)
    }
}

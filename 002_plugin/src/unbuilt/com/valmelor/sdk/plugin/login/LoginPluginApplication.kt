/*
 * Starts the one-login SDK once the game configurations load. onCreate registers an observer, and
 * its loadSuccess callback reads the app id, initializes the helper with logging off, and then
 * pre-fetches a token with a 3000 timeout.
 */
package com.valmelor.sdk.plugin.login

import android.app.Application

import com.geetest.onelogin.OneLoginHelper
import com.valmelor.sdk.plugin.base.Configurations
import com.valmelor.sdk.plugin.base.GameConfigurations

class LoginPluginApplication : Application() {

    private val configurationsObserver = object : Configurations.Observer {
        override fun loadSuccess() {
            initOneLoginSdk(Configurations.get())
        }
    }

    override fun onCreate() {
        super.onCreate()
        Configurations.addObserver(configurationsObserver)
    }

    private fun initOneLoginSdk(configurations: GameConfigurations?) {
        // If the configuration, the login config or the app id is null, the SDK is never
        // initialized.
        configurations?.oneLoginConfig?.appId?.also {
            OneLoginHelper
                .with()
                .setLogEnable(false)
                .init(this, it)
                .preGetToken("", 3000, null)
        }
    }
}

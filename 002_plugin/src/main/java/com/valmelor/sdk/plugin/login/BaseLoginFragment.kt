/*
 * Gives login fragments the hosting context as a LoginService, captured in onAttach; if the host
 * is not one, reading loginService throws.
 */
package com.valmelor.sdk.plugin.login

import android.content.Context
import com.valmelor.sdk.plugin.BaseCallerFragment

open class BaseLoginFragment : BaseCallerFragment() {

    private lateinit var mLoginService: LoginService

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginService) {
            mLoginService = context
        }
    }

    protected val loginService: LoginService
        get() = mLoginService
}

/*
 * Pairs the login presenter with its view. The view forwards register, trial, fxLogin and cancel
 * requests to Presenter, which answers through View with a failure, a success carrying the profile
 * and screenshot flag, or a request to finish.
 */
package com.valmelor.sdk.plugin.login

import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.plugin.LoadIndicatorView
import com.valmelor.sdk.plugin.bean.UserProfile

interface LoginContract {


    interface Presenter {

        fun newRegister()

        fun fxLogin(
            user: UserProfile,
            loggedUser: LoggedUser?,
            createScreenshot: Boolean
        )

        fun trial()

        fun cancelCalling()
    }

    interface View : LoadIndicatorView {

        fun onFXLoginFailed()

        fun onFXLoginSuccess(
            userProfile: UserProfile,
            loggedUser: LoggedUser?,
            createScreenshot: Boolean
        )

        fun executeFinish()

    }

}

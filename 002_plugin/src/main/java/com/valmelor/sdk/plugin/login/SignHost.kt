/*
 * Declares the callbacks that a host of the sign-in and registration pages implements, on top of
 * the loading-indicator behaviour it inherits from LoadIndicatorView.
 */
package com.valmelor.sdk.plugin.login

import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.plugin.LoadIndicatorView
import com.valmelor.sdk.plugin.bean.UserProfile

/**
 * 登录/注册页面宿主实现的接口
 */
interface SignHost : LoadIndicatorView {
    /**
     * 登录成功.
     */
    fun loginSuccess(user: UserProfile, loggedUser: LoggedUser? = null)

    /**
     * 快速注册
     */
    fun quickRegister()

    /**
     * Unlike the other callbacks, this one returns a Boolean.
     */
    fun fxLoginCalling():Boolean

    /**
     * 忘记密码
     */
    fun forgetPwd()

    /**
     * 切换账号
     */
    fun switchAccount()

    /**
     * 试玩
     */
    fun trial()

    /**
     * 绑定手机号
     */
    fun bindMobile()

    /**
     * 请求调用sdk登陆成功回调方法
     */
    fun callSDKLoginSuccess()

    fun smsLogin()
    fun showLoginHelp()

    /**
     * The host gets no arguments, so it learns only that the failure happened, not why.
     */
    fun authLoginFail()

    fun newRegister()
}

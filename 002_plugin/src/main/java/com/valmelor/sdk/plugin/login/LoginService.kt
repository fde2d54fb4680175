/*
 * Declares the operations a login screen offers: trial play, SMS login, registration, login, login
 * help and password recovery, plus the callback for a successful login. It also extends
 * LoadIndicatorView. Default arguments let callers omit the mobile number, the stored account and
 * the screenshot flag.
 */
package com.valmelor.sdk.plugin.login

import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.plugin.LoadIndicatorView
import com.valmelor.sdk.plugin.bean.UserProfile

interface LoginService : LoadIndicatorView {
    /**
     * 一键试玩
     */
    fun trial()

    /**
     * 获取短信验证码登录
     */
    fun smsLogin(mobile: String? = null, getSmsCodeNow: Boolean = false)

    /**
     * 进入注册
     */
    fun startRegister()

    /**
     * 新快登录
     */
    fun startLogin()

    /**
     * 登录帮助
     */
    fun startLoginHelp()

    /**
     * 忘记密码->修改密码
     */
    fun startGetBackPwd()

    /**
     * 登录成功回调
     * @param user 用户资料
     * @param createScreenshot 是否生成截屏
     */
    fun xkLoginSuccess(
        user: UserProfile,
        loggedUser: LoggedUser? = null,
        createScreenshot: Boolean = false
    )

    fun newRegister()
}

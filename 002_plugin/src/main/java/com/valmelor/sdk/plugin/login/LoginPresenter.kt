/*
 * Runs the quick trial sign-up and the follow-on SDK login for a login view. trial() makes a
 * six-digit password and calls the quick-register endpoint. On a zero response code it builds a
 * LoggedUser from the returned profile and that same password, then passes both to fxLogin(),
 * which sends the user id and session to SDK.login. On success, handleLoginSuccess caches the
 * profile, stores the account and a login record on the disk-IO executor, and notifies the view.
 * Enqueued calls are kept so cancelCalling() can clear them, and callbacks of cancelled calls
 * return early.
 */
package com.valmelor.sdk.plugin.login

import com.valmelor.sdk.bean.BaseResponse
import com.valmelor.sdk.bean.LoginResp
import com.valmelor.sdk.internal.data.KYSDKRepository
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.internal.data.LoginRecord
import com.valmelor.sdk.internal.login.LoginCallback
import com.valmelor.sdk.plugin.APP_ID
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.PluginExecutors
import com.valmelor.sdk.plugin.SDK
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.api.CallContainer
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.bean.UserProfile
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.util.Logger

import java.net.SocketTimeoutException
import java.security.SecureRandom

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPresenter(private val mView: LoginContract.View) : LoginContract.Presenter {
    /**
     * Holds every request this presenter enqueues; cancelCalling() clears it.
     */
    private val mCalls = CallContainer()
    override fun trial() {
        // The password is made on the client and captured by the callback below, so the same value
        // is stored in the LoggedUser after registration.
        val pwd: String = generateRandomPwd()
        val call: Call<BaseResponse<UserProfile?>> = PluginApi.service().quickRegister(pwd)
        // Added before enqueue so a cancel issued while the request is in flight covers it.
        mCalls.add(call)
        mView.showLoadIndicator()
        call.enqueue(object : Callback<BaseResponse<UserProfile?>?> {
            override fun onResponse(
                call: Call<BaseResponse<UserProfile?>?>,
                response: Response<BaseResponse<UserProfile?>?>
            ) {
                // A cancelled call leaves the loading indicator and toasts alone, so nothing is
                // shown for an abandoned request.
                if (call.isCanceled) {
                    return
                }
                mView.dismissLoadIndicator()
                if (response.isSuccessful) {
                    val resp: BaseResponse<UserProfile?>? = response.body()
                    // An HTTP success with no body gets the same message as a network failure.
                    if (resp == null) {
                        ctx.toast("网络连接失败，请稍后重试。")
                        return
                    }
                    // Any nonzero code is a server-side error whose message is shown; only code 0
                    // goes on to log in.
                    if (resp.code != 0) {
                        ctx.toast(resp.errorMsg)
                    } else {
                        val userProfile: UserProfile = resp.data!!
                        Logger.d(TAG, "trial: 一键试玩登录成功----$userProfile")
                        val loggedUser = LoggedUser(
                            userProfile.userId!!,
                            userProfile.username,
                            pwd,
                            userProfile.avatar
                        )
                        // true is passed through to onFXLoginSuccess as the request to create a
                        // screenshot.
                        fxLogin(userProfile, loggedUser, true)
                        // 上报没有存储权限的用户
                        reportNoStoragePermission(userProfile.userId)
                        // Runs as soon as fxLogin returns, without waiting for the login callback.
                        newRegister()
                    }
                } else {
                    ctx.toast("服务器不稳定，请稍后重试。")
                }
            }

            override fun onFailure(call: Call<BaseResponse<UserProfile?>?>, t: Throwable) {
                t.printStackTrace()
                if (call.isCanceled) {
                    return
                }
                mView.dismissLoadIndicator()
                // Timeouts get their own message; every other throwable gets the generic
                // network-failure text.
                if (t is SocketTimeoutException) {
                    ctx.toast("网络连接超时，请稍后重试。")
                } else {
                    ctx.toast("网络连接失败，请稍后重试。")
                }
            }
        })
    }

    /**
     * A null loggedUser means no account is saved locally; only the login record is written.
     */
    override fun fxLogin(
        user: UserProfile,
        loggedUser: LoggedUser?,
        createScreenshot: Boolean
    ) {
        val params: MutableMap<String?, String?> = mutableMapOf()
        params["issue_uid"] = user.userId
        params["issue_session"] = user.sessionId
        SDK.login(params, object : LoginCallback() {
            // On failure nothing is cached or stored; the SDK and the view are both told.
            override fun onFailure() {
                SDK.onLoginFailure()
                Logger.d(TAG, "fxLogin-onFailure: 新快发行登录失败。")
                mView.onFXLoginFailed()
            }

            override fun onSuccess(loginResp: LoginResp) {
                Logger.d(TAG, "fxLogin-onSuccess: 新快发行登录成功====$loginResp")
                handleLoginSuccess(user, loggedUser, createScreenshot)
            }
        })
    }

    /**
     * 处理登录成功
     */
    private fun handleLoginSuccess(
        userProfile: UserProfile?,
        loggedUser: LoggedUser?,
        createScreenshot: Boolean
    ) {
        // Cached synchronously, before the view is notified, so the profile is already in the
        // cache when onFXLoginSuccess runs.
        PluginCache.getInstance().cacheUserProfile(userProfile!!)
        // The repository writes run on the disk-IO executor, so they may finish after
        // onFXLoginSuccess below has been called.
        PluginExecutors.runOnDiskIo {
            if (loggedUser != null) {
                KYSDKRepository.insertLoggedUser(loggedUser)
            }
            val record = LoginRecord(
                userProfile.username,
                userProfile.mobile,
                userProfile.userId,
                userProfile.sessionId,
                APP_ID
            )
            Logger.d(TAG, "handleLoginSuccess: 登录成功，保存账号记录----$record")
            KYSDKRepository.insertLoginRecord(record)
        }
        mView.onFXLoginSuccess(userProfile, loggedUser, createScreenshot)
    }

    override fun newRegister() {
        SDK.newRegister()
    }

    override fun cancelCalling() {
        mCalls.clear()
    }

    // 生成6位随机数字密码
    private fun generateRandomPwd(): String {
        val random = SecureRandom()
        // Each of the six digits is drawn from 0–9 on its own, so leading zeros stay, as in
        // "047193", giving 10^6 possible passwords.
        return (1..6).map { random.nextInt(10) }.joinToString("")
    }

    companion object {
        private const val TAG = "LoginPresenter"
    }
}

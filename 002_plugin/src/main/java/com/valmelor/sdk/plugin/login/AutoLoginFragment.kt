/*
 * Shows the remembered account with a spinning icon, waits two seconds, then calls the auto-login
 * API with the record's uid and session id. The delayed task is posted in onActivityCreated and
 * removed in onPause, in onDestroyView and when the user taps switch account. onResume reposts it
 * only after a pause. On success a first game login triggers newRegister before xkLoginSuccess,
 * and every failure path toasts a message and returns to the login screen through loginService.
 */
package com.valmelor.sdk.plugin.login

import android.os.Bundle
import android.os.Handler
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.valmelor.sdk.bean.BaseResponse
import com.valmelor.sdk.internal.data.LoginRecord
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.bean.UserProfile
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.util.Logger
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AutoLoginFragment : BaseLoginFragment() {

    /**
     * Set only from the arguments in onCreate, so the fragment must be built through newInstance;
     * otherwise the record stays unset and reading it in onViewCreated throws.
     */
    private lateinit var mLoginRecord: LoginRecord
    /**
     * A Handler built with no looper argument posts to the looper of the thread that constructs
     * the fragment.
     */
    private val mHandler = Handler()
    /**
     * Lets onResume tell a return from pause apart from the first resume, because
     * onActivityCreated has already posted the task by then.
     */
    private var executedPause = false

    companion object {
        private const val TAG = "AutoLoginFragment"
        private const val KEY_LOGIN_RECORD = "LOGIN_RECORD"

        fun newInstance(loginRecord: LoginRecord) = AutoLoginFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_LOGIN_RECORD, loginRecord)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mLoginRecord = arguments!!.getParcelable<LoginRecord>(KEY_LOGIN_RECORD)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.plugin_frag_auto_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows the username, or the mobile number when the username is null or empty.
        view.findViewById<TextView>(R.id.login_username).text = if (TextUtils.isEmpty(mLoginRecord.username)) {
            mLoginRecord.mobile
        } else {
            mLoginRecord.username
        }

        view.findViewById<Button>(R.id.loginSwitchAccount).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Removing the pending task first stops the auto-login from firing after the user
                // has chosen another account.
                mHandler.removeCallbacks(mDelayTask)
                loginService.startLogin()
            }
        })

        // Rotates about its own center once every 1.5 seconds and repeats without end.
        val waitLoginAnim = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
            repeatCount = RotateAnimation.INFINITE
            duration = 1500L
            interpolator = LinearOutSlowInInterpolator()
        }
        view.findViewById<ImageView>(R.id.login_progress).apply {
            animation = waitLoginAnim
        }
        waitLoginAnim.start()
    }

    /**
     * Kept as one property so postDelayed and removeCallbacks refer to the same Runnable instance,
     * which removeCallbacks matches by identity.
     */
    private val mDelayTask = object : Runnable {
        override fun run() {
            autoLogin()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The two-second delay gives the user time to tap switch account before the request
        // starts.
        mHandler.postDelayed(mDelayTask, 2000L)
    }

    override fun onResume() {
        super.onResume()
        if (executedPause) {
            Logger.d(TAG, "onResume: 恢复，继续登录操作")
            mHandler.postDelayed(mDelayTask, 2000L)
            executedPause = false
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.d(TAG, "onPause: 暂停，取消登录操作")
        mHandler.removeCallbacks(mDelayTask)
        // Clears the call container that autoLogin registers its call in through manageCall.
        callContainer.clear()
        executedPause = true
    }

    override fun onDestroyView() {
        mHandler.removeCallbacks(mDelayTask)
        super.onDestroyView()
    }

    private fun autoLogin() {
        // 做自动登录操作，调用自动登录接口
        val call = PluginApi.service().autoLogin(mLoginRecord.uid, mLoginRecord.sessionId)
        // The call is registered before it is enqueued.
        manageCall(call)

        // 提示错误后回到登录页，“未登录”提示为会话失效
        fun loginFailed(msg: String) {
            // Only the exact server text for "not logged in" is shown as session expired, and any
            // other message is shown as received.
            if (msg == "未登录") {
                toast("会话失效")
            } else {
                toast(msg)
            }
            loginService.startLogin()
        }

        call.enqueue(object : Callback<BaseResponse<UserProfile>> {
            override fun onResponse(call: Call<BaseResponse<UserProfile>>, response: Response<BaseResponse<UserProfile>>) {
                // A cancelled call returns silently, with no toast and no navigation.
                if (call.isCanceled) return
                if (response.isSuccessful) {
                    val body = response.body()
                    // A successful HTTP response with an empty body gets the same message as a
                    // network failure.
                    if (body == null) {
                        loginFailed("网络连接失败，请稍后重试。")
                    } else if (body.code != 0) {
                        loginFailed(body.errorMsg)
                    } else {
                        val profile = body.data
                        Logger.d(TAG, "autoLogin: 自动登录成功...")
                        // 新账号
                        if (profile.isFirstLoginGame == 1)
                            loginService.newRegister()
                        loginService.xkLoginSuccess(profile)
                    }
                } else {
                    // Any non-2xx HTTP status ends up here.
                    loginFailed("服务器不稳定，请稍后重试。")
                }
            }

            override fun onFailure(call: Call<BaseResponse<UserProfile>>, t: Throwable) {
                // The stack trace is printed before the cancel check, so cancelled calls are still
                // logged.
                t.printStackTrace()
                if (call.isCanceled) return
                if (t is SocketTimeoutException) {
                    loginFailed("网络连接超时，请稍后重试。")
                } else {
                    loginFailed("网络连接失败，请稍后重试。")
                }
            }
        })
    }
}

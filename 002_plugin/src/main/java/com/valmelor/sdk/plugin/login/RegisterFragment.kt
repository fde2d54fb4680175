/*
 * Shows a registration screen with two modes, username plus password or mobile plus SMS code,
 * chosen by a tab group that sets mRegisterScene and swaps which input layout is visible. The
 * register button checks the agreement box, then sends one of two Retrofit calls. Each call is
 * passed to manageCall and enqueued, and its callbacks return early if the call was cancelled. On
 * success the callback builds a LoggedUser and calls loginService.newRegister, then
 * xkLoginSuccess. Requesting an SMS code can start a 60-second countdown that keeps the code
 * button disabled, and onDestroyView cancels that countdown.
 */
package com.valmelor.sdk.plugin.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valmelor.sdk.bean.BaseResponse
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.validateSMSCode
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.bean.UserProfile
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.util.Logger
import java.net.SocketTimeoutException
import java.security.SecureRandom
import kotlinx.android.synthetic.main.plugin_frag_register.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterFragment : BaseLoginFragment() {

    /**
     * Holds the running SMS countdown so onDestroyView can cancel it; startCountDown assigns a new
     * timer each time it runs.
     */
    private var mCountDown: CountDownTimer? = null

    /**
     * A value of 0 selects username registration and any other value selects mobile registration;
     * only the tab listener in handleTabs changes it.
     */
    private var mRegisterScene = 0  // 账号注册

    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.plugin_frag_register, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both fields are filled in advance so a user can register without typing: a username of
        // "xk" plus ten digits and a six-digit password.
        loginUsernameEdit.setText(generateRandomUser())
        loginPasswordEdit.setText(generateRandomPwd())
        login_back.setOnClickListener {
            activity?.onBackPressed()
        }

        loginTrial.setOnClickListener {
            loginService.trial()
        }

        registerBtn.setLabel(R.string.plugin_register)
        registerBtn.setOnClickListener {
            // The agreement box must be checked before either registration request is sent.
            if (!user_agreement_check.isChecked) {
                toast("请先同意《示例游戏许可及服务协议》")
                return@setOnClickListener
            }
            if (mRegisterScene == 0) {
                normalRegister()
            } else {
                mobileRegister()
            }
        }

        loginSMSCode.setOnClickListener {
            getSmsCode()
        }

        // handleTabs checks the username tab before it attaches its listener, so that first check
        // does not change mRegisterScene or any visibility.
        handleTabs()
        user_agreement.setOnClickListener {
            val intent = Intent()
            intent.putExtra("data", "https://www.sdkvendor.example/index/xieyi?inApp=-1")
            // The target activity is named by a string, so it is looked up at runtime inside ctx's
            // package.
            intent.setClassName(ctx, "com.valmelor.sdk.plugin.web.WebBrowseAct")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    override fun onDestroyView() {
        // The timer is cancelled before the view is torn down so onTick and onFinish cannot write
        // to loginSMSCode afterwards.
        mCountDown?.cancel()
        super.onDestroyView()
    }

    /**
     * 获取注册验证码
     */
    private fun getSmsCode() {
        val mobile = loginMobileEdit.text.toString().trim()
        if (mobile.isEmpty()) {
            toast("请输入手机号")
            return
        }
        // Every callback path that is not cancelled dismisses this indicator; a cancelled call
        // returns first and leaves that to whoever cancelled it.
        loginService.showLoadIndicator()
        val call = PluginApi.service().smsCode(mobile, "reg")   // 注册验证码
        manageCall(call)
        call.enqueue(object : Callback<BaseResponse<Any>> {
            override fun onResponse(call: Call<BaseResponse<Any>>,
                resp: Response<BaseResponse<Any>>) {
                // Cancelled calls, for example those cancelled through manageCall, are ignored so
                // the callback does not touch views or the indicator.
                if (call.isCanceled) return
                loginService.dismissLoadIndicator()
                val response = resp.body()
                if (resp.isSuccessful && response != null) {
                    when (response.code) {
                        0 -> {
                            toast(R.string.plugin_login_sms_tip)
                            startCountDown()
                        }
                        // For this code the number goes to loginService.smsLogin, with true as the
                        // second argument, and no countdown is started.
                        1039 -> {
                            //该手机号已经注册，复用登录接口
                            Logger.d(TAG, "onResponse: 1039，该手机号已注册过")
                            loginService.smsLogin(mobile, true)
                        }
                        else -> {
                            toast(R.string.plugin_login_sms_get_failed)
                        }
                    }
                } else {
                    toast(R.string.plugin_login_sms_get_failed)
                }
            }

            override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
                if (call.isCanceled) return
                loginService.dismissLoadIndicator()
                toast(R.string.plugin_login_sms_get_failed)
            }

        })
    }

    private fun startCountDown() {
        // The timer runs 60000 ms in total and ticks every 1000 ms.
        mCountDown = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                loginSMSCode.setText(R.string.plugin_hint_get_sms_code)
                loginSMSCode.isEnabled = true
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 59500 ms left shows as "59s后获取".
                loginSMSCode.text = "${millisUntilFinished / 1000}s后获取"
            }
        }
        mCountDown?.start()
        // The button stays disabled until onFinish restores its label and enables it again.
        loginSMSCode.isEnabled = false
    }

    /** 正常注册 */
    private fun normalRegister() {
        val username = loginUsernameEdit.text.toString().trim()
        val password = loginPasswordEdit.text.toString().trim()

        // The checks run in order and only the first one that fails shows a message. For example,
        // the username "abc" gets the length message and the password is never checked. Lengths
        // are counted after trimming.
        when {
            username.isEmpty() -> toast("请输入用户名！")
            username.length < 6 -> toast("用户名不得小于6位!")
            password.isEmpty() -> toast("请输入密码！")
            password.length < 6 -> toast("密码不得小于6位!")
            else -> {
                // Every failure path below calls hideLoading, but the success path does not, which
                // leaves the button in its loading state while loginService handles the login.
                registerBtn.showLoading()
                val call = PluginApi.service().normalRegister(username, password)
                manageCall(call)
                call.enqueue(object : Callback<BaseResponse<UserProfile>> {
                    override fun onResponse(call: Call<BaseResponse<UserProfile>>,
                        resp: Response<BaseResponse<UserProfile>>) {
                        if (call.isCanceled) return
                        if (resp.isSuccessful) {
                            val response = resp.body()
                            if (response == null) {
                                context?.toast("网络连接失败，请稍后重试。")
                                registerBtn.hideLoading()
                                return
                            }
                            if (response.code != 0) {
                                // The server's errorMsg is shown as it is when code is anything
                                // other than 0.
                                context?.toast(response.errorMsg)
                                registerBtn.hideLoading()
                                return
                            }

                            val userProfile = response.data
                            Logger.d(TAG, "normalRegister: 注册成功！")
                            // The userId and avatar come from the server, while the username and
                            // password are the values typed on this screen.
                            val user = LoggedUser(userProfile.userId,
                                username,
                                password,
                                userProfile.avatar)
                            loginService.newRegister()
                            loginService.xkLoginSuccess(userProfile, user, true)
                            // Only the username registration path makes this report, and it passes
                            // the new userId.
                            reportNoStoragePermission(userProfile.userId)
                        } else {
                            context?.toast("服务器不稳定，请稍后重试。")
                            registerBtn.hideLoading()
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse<UserProfile>>, t: Throwable) {
                        // The stack trace is printed before the cancel check, so it is also
                        // printed for cancelled calls.
                        t.printStackTrace()
                        if (call.isCanceled) return
                        // Timeouts get their own message; every other Throwable gets the generic
                        // connection message.
                        when (t) {
                            is SocketTimeoutException -> {
                                context?.toast("网络连接超时，请稍后重试。")
                                registerBtn.hideLoading()
                            }
                            else -> {
                                context?.toast("网络连接失败，请稍后重试。")
                                registerBtn.hideLoading()
                            }
                        }
                    }
                })
            }
        }
    }

    /** 手机号注册 */
    private fun mobileRegister() {
        val mobile = loginMobileEdit.text.toString().trim()
        val smsCode = loginSMSCodeEdit.text.toString().trim()
        when {
            mobile.isEmpty() -> toast("请输入手机号")
            // Only when validateSMSCode returns true is a request sent. If it returns false, no
            // branch of this when matches and nothing more happens here.
            validateSMSCode(requireActivity(), smsCode) -> {
                registerBtn.showLoading()
                val call = PluginApi.service().mobileRegister(mobile, smsCode)
                manageCall(call)
                call.enqueue(object : Callback<BaseResponse<UserProfile>> {
                    override fun onResponse(call: Call<BaseResponse<UserProfile>>,
                        resp: Response<BaseResponse<UserProfile>>) {
                        if (call.isCanceled) return
                        if (resp.isSuccessful) {
                            val response = resp.body()
                            if (response == null) {
                                context?.toast("网络连接失败，请稍后重试。")
                                registerBtn.hideLoading()
                                return
                            }
                            if (response.code != 0) {
                                context?.toast(response.errorMsg)
                                registerBtn.hideLoading()
                                return
                            }

                            val userProfile = response.data
                            // Unlike the username path, the username is taken from the server
                            // profile, and the SMS code is passed as the third argument, where the
                            // username path passes the password.
                            val user = LoggedUser(userProfile.userId,
                                userProfile.username,
                                smsCode, userProfile.avatar)
                            Logger.d(TAG, "mobileRegister: $user")
                            loginService.newRegister()
                            // This call omits the third argument that the username path passes as
                            // true.
                            loginService.xkLoginSuccess(userProfile, user)
                        } else {
                            context?.toast("服务器不稳定，请稍后重试。")
                            registerBtn.hideLoading()
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse<UserProfile>>, t: Throwable) {
                        t.printStackTrace()
                        if (call.isCanceled) return
                        when (t) {
                            is SocketTimeoutException -> {
                                context?.toast("网络连接超时，请稍后重试。")
                                registerBtn.hideLoading()
                            }
                            else -> {
                                context?.toast("网络连接失败，请稍后重试。")
                                registerBtn.hideLoading()
                            }
                        }
                    }
                })
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun handleTabs() {
        // The username tab is checked first, matching mRegisterScene's starting value of 0.
        registerTabs.check(R.id.usernameTab)
        registerTabs.setOnCheckedChangeListener { _, checkedId ->
            val isUsernameTab = checkedId == R.id.usernameTab
            mRegisterScene = if (isUsernameTab) 0 else 1
            // INVISIBLE keeps each hidden layout's space, so switching tabs does not shift the
            // surrounding views.
            usernameLayout.visibility = if (isUsernameTab) View.VISIBLE else View.INVISIBLE
            usernameIndicator.visibility = if (isUsernameTab) View.VISIBLE else View.INVISIBLE
            phoneLayout.visibility = if (isUsernameTab) View.INVISIBLE else View.VISIBLE
            phoneIndicator.visibility = if (isUsernameTab) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Each of the ten digits is Math.random() times 10, truncated. For example, 0.73 gives 7. The
     * result is always 12 characters, which passes the six-character minimum in normalRegister.
     */
    private fun generateRandomUser(): String {
        val builder = StringBuilder()
        builder.append("xk")
        for (i in 0..9) {
            builder.append((Math.random() * 10).toInt())
        }
        return builder.toString()
    }

    /** 生成 6 位数字的默认密码 */
    private fun generateRandomPwd(): String {
        // Each of the six digits is a SecureRandom value from 0 to 9. A leading zero is possible,
        // as in "045812", and the String keeps it.
        val random = SecureRandom()
        val builder = StringBuilder()
        for (i in 0..5) {
            builder.append(random.nextInt(10))
        }
        return builder.toString()
    }

    companion object {
        private const val TAG = "RegisterFragment"

        /**
         * The fragment takes no arguments, so the factory just calls the constructor.
         */
        fun newInstance(): RegisterFragment = RegisterFragment()
    }
}

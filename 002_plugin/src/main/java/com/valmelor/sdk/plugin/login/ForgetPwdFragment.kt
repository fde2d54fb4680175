/*
 * Drives a password-reset screen: the user enters a mobile number, requests an SMS code, then
 * submits a new password together with that code. getSmsCode and alterPwd each check their input,
 * hand a Retrofit call to manageCall and enqueue it. Their callbacks ignore calls that were
 * cancelled. A confirmed code send starts a 60-second countdown on the code button, and a
 * confirmed reset leaves through the activity's back handling. The timer in mCountDown is the only
 * state kept across calls, and onDestroyView stops it.
 */
package com.valmelor.sdk.plugin.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valmelor.sdk.bean.BaseResponse
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.validateSMSCode
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.plugin.widget.LoadingButton
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPwdFragment : BaseLoginFragment() {
    /**
     * Null until the first successful code request; each later request replaces it with a new
     * running timer.
     */
    private var mCountDown: CountDownTimer? = null
    
    companion object {
        fun newInstance(): ForgetPwdFragment {
            return ForgetPwdFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.plugin_frag_forget_pwd, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back navigation goes through the activity, which is also how a successful reset leaves
        // this screen.
        view!!.findViewById<ImageView>(R.id.login_back).setOnClickListener {
            activity.onBackPressed()
        }

        view.findViewById<TextView>(R.id.loginSMSCode).setOnClickListener {
            getSmsCode()
        }

        view.findViewById<LoadingButton>(R.id.loginAlterPwd).setLabel(R.string.plugin_alter_pwd)
        view.findViewById<LoadingButton>(R.id.loginAlterPwd).setOnClickListener {
            alterPwd()
        }
    }

    override fun onDestroyView() {
        // Cancelled before super so no further onTick or onFinish fires after the fragment's view
        // is torn down.
        mCountDown?.cancel()
        super.onDestroyView()
    }

    /**
     * Only checks that the trimmed mobile is non-empty; the number's format is left to the server.
     */
    private fun getSmsCode() {
        val mobile = view!!.findViewById<EditText>(R.id.loginMobileEdit).text.toString().trim()
        if (mobile.isEmpty()) {
            toast("请输入手机号")
            return
        }

        // loginService's load indicator covers this request, while the reset request uses the
        // button's own loading state.
        loginService.showLoadIndicator()
        val smsCall = PluginApi.service().smsCode(mobile, "notice")
        manageCall(smsCall)
        smsCall.enqueue(object : Callback<BaseResponse<Any>> {
            override fun onResponse(call: Call<BaseResponse<Any>>, response: Response<BaseResponse<Any>>) {
                // A cancelled call is skipped entirely, so neither the indicator nor any toast is
                // touched for it.
                if (!call.isCanceled) {
                    loginService.dismissLoadIndicator()
                    // Failure is checked in order: HTTP error status, then empty body, then a
                    // non-zero business code whose errorMsg is shown. Only code 0 counts as
                    // success.
                    if (!response.isSuccessful) {
                        ctx.toast("服务器不稳定，请稍后重试。")
                        return
                    }

                    val resp = response.body()
                    if (null == resp) {
                        ctx.toast("网络连接失败，请稍后重试。")
                        return
                    }
                    if (resp.code != 0) {
                        ctx.toast(resp.errorMsg)
                        return
                    }
                    toast(R.string.plugin_login_sms_tip)
                    // The countdown starts only after a confirmed send, so a failed request leaves
                    // the button enabled for a retry.
                    startCountDown()
                }
            }

            override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
                t.printStackTrace()
                if (!call.isCanceled) {
                    loginService.dismissLoadIndicator()
                    // Timeouts get their own toast; every other throwable shares the generic
                    // network message.
                    if (t is SocketTimeoutException) {
                        ctx.toast("网络连接超时，请稍后重试。")
                    } else {
                        ctx.toast("网络连接失败，请稍后重试。")
                    }
                }
            }
        })

    }

    private fun startCountDown() {
        // Runs 60 000 ms with a tick every 1 000 ms. Integer division truncates, so
        // millisUntilFinished of 59 999 shows 59.
        mCountDown = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                // Restores the hint text and re-enables the button, so another code can be
                // requested.
                view!!.findViewById<TextView>(R.id.loginSMSCode).setText(R.string.plugin_hint_get_sms_code)
                view!!.findViewById<TextView>(R.id.loginSMSCode).isEnabled = true
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                view!!.findViewById<TextView>(R.id.loginSMSCode).text = "${millisUntilFinished / 1000}s后获取"
            }
        }
        mCountDown!!.start()
        // Disabled right after start so repeated taps cannot send another request during the
        // countdown.
        view!!.findViewById<TextView>(R.id.loginSMSCode).isEnabled = false
    }

    /**
     * Checks run in order and stop at the first failure: mobile non-empty, password non-empty,
     * password at least 6 characters, then the SMS code.
     */
    private fun alterPwd() {
        val mobile = view!!.findViewById<EditText>(R.id.loginMobileEdit).text.toString().trim()
        if (mobile.isEmpty()) {
            toast("请输入手机号")
            return
        }
        // Trimming happens before the length check, so " abcde " counts as 5 characters and is
        // rejected.
        val password = view!!.findViewById<EditText>(R.id.loginPasswordEdit).text.toString().trim()
        if (password.isEmpty()) {
            toast("请输入密码！")
            return
        }
        if (password.length < 6) {
            toast("密码不得小于6位!")
            return
        }
        val smsCode = view!!.findViewById<EditText>(R.id.loginSMSCodeEdit).text.toString().trim()
        // No toast here; this method just returns when validateSMSCode reports false.
        if (!validateSMSCode(activity, smsCode)) {
            return
        }

        // Each failure path below calls hideLoading itself. The success path does not, because it
        // leaves the screen.
        view!!.findViewById<LoadingButton>(R.id.loginAlterPwd).showLoading()
        val alterPwdCall = PluginApi.service().findBackPassword(mobile, password, smsCode)
        manageCall(alterPwdCall)
        alterPwdCall.enqueue(object : Callback<BaseResponse<Any>>{
            override fun onResponse(call: Call<BaseResponse<Any>>, response: Response<BaseResponse<Any>>) {
                if (!call.isCanceled) {
                    if (!response.isSuccessful){
                        context?.toast("服务器不稳定，请稍后重试。")
                        view!!.findViewById<LoadingButton>(R.id.loginAlterPwd).hideLoading()
                        return
                    }
                    val resp = response.body()
                    if (resp == null) {
                        context?.toast("网络连接失败，请稍后重试。")
                        view!!.findViewById<LoadingButton>(R.id.loginAlterPwd).hideLoading()
                        return
                    }
                    if (resp.code != 0) {
                        context?.toast(resp.errorMsg)
                        view!!.findViewById<LoadingButton>(R.id.loginAlterPwd).hideLoading()
                        return
                    }
                    toast("密码修改成功")
                    activity.onBackPressed()
                }
            }

            override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
                t.printStackTrace()
                if (!call.isCanceled) {
                    if(t is SocketTimeoutException) {
                        context?.toast("网络连接超时，请稍后重试。")
                        view!!.findViewById<LoadingButton>(R.id.loginAlterPwd).hideLoading()
                    } else {
                        context?.toast("网络连接失败，请稍后重试。")
                        view!!.findViewById<LoadingButton>(R.id.loginAlterPwd).hideLoading()
                    }
                }
            }
        })
    }

}

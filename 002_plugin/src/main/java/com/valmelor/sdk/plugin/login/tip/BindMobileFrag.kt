/*
 * Lets the user attach a mobile number to the account in two network steps: request an SMS code,
 * then submit the number together with that code. getSmsCode asks PluginApi for a code with the
 * "bind" purpose. Only after the server accepts does it start a 60 second countdown that locks the
 * code button. bindMobile checks the inputs, sends number and code, and on success writes the
 * number into the cached user profile and finishes the host activity. Both requests go through
 * manageCall, and both callbacks return before touching the UI when the call was canceled.
 */
package com.valmelor.sdk.plugin.login.tip

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valmelor.sdk.bean.BaseResponse
import com.valmelor.sdk.plugin.BaseCallerFragment
import com.valmelor.sdk.plugin.LoadIndicatorView
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.validateSMSCode
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.plugin.widget.LoadingButton
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BindMobileFrag : BaseCallerFragment() {


    companion object {
        fun newInstance(): BindMobileFrag {
            return BindMobileFrag()
        }
    }


    /**
     * Set only when the host context implements LoadIndicatorView; otherwise it stays null and the
     * SMS request runs with no loading indicator.
     */
    private var mLoadIndicator: LoadIndicatorView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoadIndicatorView) {
            mLoadIndicator = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.plugin_frag_bind_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closing finishes the whole host activity rather than popping this fragment.
        view.findViewById<ImageView>(R.id.login_close).setOnClickListener {
            activity!!.finish()
        }
        view.findViewById<TextView>(R.id.loginSMSCode).setOnClickListener {
            getSmsCode()
        }
        view.findViewById<LoadingButton>(R.id.login_submit).setLabel("提交")
        view.findViewById<LoadingButton>(R.id.login_submit).setOnClickListener {
            bindMobile()
        }
    }


    /**
     * Kept so onDestroy can cancel the running timer and stop further ticks from writing to this
     * fragment's view.
     */
    private var mCountDown: CountDownTimer? = null

    override fun onDestroy() {
        mCountDown?.cancel()
        super.onDestroy()
    }


    /**
     * The only local check on the number is that it is not blank after trimming; any other
     * rejection comes back from the server as a non-zero code.
     */
    private fun getSmsCode() {
        val mobile = view!!.findViewById<EditText>(R.id.loginMobileEdit).text.toString().trim()
        if (mobile.isEmpty()) {
            toast("请输入手机号")
            return
        }
        mLoadIndicator?.showLoadIndicator()
        // The "bind" argument is passed as the purpose of the requested code.
        val call = PluginApi.service().smsCode(mobile, "bind")
        manageCall(call)
        call.enqueue(object : Callback<BaseResponse<Any>> {
            override fun onResponse(call: Call<BaseResponse<Any>>, response: Response<BaseResponse<Any>>) {
                // A canceled call returns here before dismissing the indicator, so canceled
                // requests change no UI.
                if (call.isCanceled) {
                    return
                }
                mLoadIndicator?.dismissLoadIndicator()
                if (response.isSuccessful) {
                    val body = response.body()
                    // An HTTP success with an empty body gets the same message as a connection
                    // failure.
                    if (body == null) {
                        ctx.toast("网络连接失败，请稍后重试。")
                        return
                    }
                    // A non-zero code means the server refused the request, and its errorMsg is
                    // shown to the user unchanged.
                    if (body.code != 0) {
                        ctx.toast(body.errorMsg)
                        return
                    }
                    toast(R.string.plugin_login_sms_tip)
                    // The countdown starts only after the server has accepted the request, so a
                    // failed request leaves the button usable.
                    startCountDown()
                } else {
                    ctx.toast("服务器不稳定，请稍后重试。")
                }
            }

            override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
                t.printStackTrace()
                if (call.isCanceled) {
                    return
                }
                mLoadIndicator?.dismissLoadIndicator()
                // Timeouts are told apart from all other failures only by the exception type.
                if (t is SocketTimeoutException) {
                    ctx.toast("网络连接超时，请稍后重试。")
                } else {
                    ctx.toast("网络连接失败，请稍后重试。")
                }
            }
        })
    }

    private fun startCountDown() {
        // Runs 60 s in 1 s steps. For example, with 45,000 ms left, 45000 / 1000 = 45, and the
        // button shows 45 followed by the wait text.
        mCountDown = object : CountDownTimer(60 * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                view!!.findViewById<TextView>(R.id.loginSMSCode).text = "${millisUntilFinished / 1000}s后获取"
            }

            override fun onFinish() {
                view!!.findViewById<TextView>(R.id.loginSMSCode).setText(R.string.plugin_hint_get_sms_code)
                view!!.findViewById<TextView>(R.id.loginSMSCode).isEnabled = true
            }
        }
        // The button is disabled as soon as the timer starts and is enabled again only in
        // onFinish.
        mCountDown?.start()
        view!!.findViewById<TextView>(R.id.loginSMSCode).isEnabled = false
    }


    /**
     * Uses the submit button's own loading state instead of the activity's indicator, so the two
     * requests show progress differently.
     */
    private fun bindMobile() {
        val mobile = view!!.findViewById<EditText>(R.id.loginMobileEdit).text.toString().trim()
        val smsCode = view!!.findViewById<EditText>(R.id.loginSMSCodeEdit).text.toString().trim()
        if (mobile.isEmpty()) {
            toast("请输入手机号")
            return
        }
        // Returns early when validateSMSCode returns false; any feedback to the user is left to
        // that function.
        if (validateSMSCode(activity!!, smsCode).not()) {
            return
        }
        view!!.findViewById<LoadingButton>(R.id.login_submit).showLoading()
        val call = PluginApi.service().bindMobile(mobile, smsCode)
        manageCall(call)
        call.enqueue(object : Callback<BaseResponse<Any>> {
            override fun onResponse(call: Call<BaseResponse<Any>>, response: Response<BaseResponse<Any>>) {
                if (call.isCanceled) {
                    return
                }
                view!!.findViewById<LoadingButton>(R.id.login_submit).hideLoading()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body == null) {
                        ctx.toast("网络连接失败，请稍后重试。")
                        return
                    }
                    if (body.code != 0) {
                        ctx.toast(body.errorMsg)
                        return
                    }
                    toast("绑定手机成功")
                    // The safe call makes this a no-op when no profile is cached; the network
                    // binding has already succeeded either way.
                    PluginCache.getInstance().userProfile?.mobile = mobile
                    // Success ends the whole host activity, closing the tip flow.
                    activity!!.finish()
                } else {
                    ctx.toast("服务器不稳定，请稍后重试。")
                }
            }

            override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
                t.printStackTrace()
                if (call.isCanceled) {
                    return
                }
                view!!.findViewById<LoadingButton>(R.id.login_submit).hideLoading()
                if (t is SocketTimeoutException) {
                    ctx.toast("网络连接超时，请稍后重试。")
                } else {
                    ctx.toast("网络连接失败，请稍后重试。")
                }
            }
        })
    }


}

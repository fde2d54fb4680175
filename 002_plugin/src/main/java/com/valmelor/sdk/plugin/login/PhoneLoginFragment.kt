/*
 * Drives the phone-number login screen: the user enters a number, requests an SMS code, then
 * submits the number and code to log in. newInstance packs an optional number and a send-now flag
 * into the arguments, and onViewCreated wires the back, code and login views before applying them.
 * getSmsCode and login both read the number from the same EditText, pass their Retrofit call to
 * manageCall, and then enqueue it. Callbacks for a cancelled call return at once without touching
 * the UI. A successful code request starts a 60-second countdown held in mCountDown, which
 * onDestroyView cancels.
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
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.validateSMSCode
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.bean.UserProfile
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.plugin.widget.LoadingButton
import com.valmelor.sdk.util.Logger
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhoneLoginFragment : BaseLoginFragment() {

    /**
     * Set only by startCountDown after a code is sent, so it stays null if no code was requested
     * and the ?. in onDestroyView then skips it.
     */
    private var mCountDown: CountDownTimer? = null

    companion object {
        private const val TAG = "PhoneLoginFragment"
        private const val KEY_MOBILE = "MOBILE"
        private const val KEY_GET_SMS_CODE_NOW = "GET_SMS_CODE_NOW"

        /**
         * Both arguments are always written, so mobile may be stored as null; onViewCreated leaves
         * the field empty in that case.
         */
        fun newInstance(mobile: String? = null, getSmsCodeNow: Boolean = false): PhoneLoginFragment {
            val fragment = PhoneLoginFragment()

            val args = Bundle()
            args.putString(KEY_MOBILE, mobile)
            args.putBoolean(KEY_GET_SMS_CODE_NOW, getSmsCodeNow)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.plugin_frag_phone_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.login_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.loginSMSCode).setOnClickListener {
            getSmsCode()
        }
        requireView().findViewById<LoadingButton>(R.id.login).setLabel(R.string.plugin_login)
        requireView().findViewById<LoadingButton>(R.id.login).setOnClickListener {
            login()
        }

        // GET_SMS_CODE_NOW is cleared once used, so a recreated view sends no second code request.
        // The number is filled in first because getSmsCode reads it from the field.
        arguments?.let { bundle ->
            val mobile = bundle.getString(KEY_MOBILE)
            val getSmsCodeNow = bundle.getBoolean(KEY_GET_SMS_CODE_NOW)
            Logger.d(TAG, "onViewCreated: $mobile , $getSmsCodeNow")
            if (mobile != null) {
                requireView().findViewById<EditText>(R.id.loginMobileEdit).setText(mobile)
            }
            if (getSmsCodeNow) {
                getSmsCode()
                bundle.putBoolean(KEY_GET_SMS_CODE_NOW, false)
            }
        }

    }

    override fun onDestroyView() {
        // Cancelling stops onTick and onFinish, which call requireView and would throw
        // IllegalStateException once the view is gone.
        mCountDown?.cancel()
        super.onDestroyView()
    }

    /**
     * Requests an SMS code for the trimmed number; an empty field shows a toast and sends nothing.
     * The load indicator shown here is dismissed in either callback unless the call was cancelled.
     */
    private fun getSmsCode() {
        val mobileEdit = requireView().findViewById<EditText>(R.id.loginMobileEdit)
        val mobile = mobileEdit.text.toString().trim()

        if (mobile.isEmpty()) {
            toast("请输入手机号")
            return
        }
        loginService.showLoadIndicator()
        val call = PluginApi.service().smsCode(mobile, "phonelogin")
        manageCall(call)
        call.enqueue(object : Callback<BaseResponse<Any?>> {
            override fun onResponse(
                call: Call<BaseResponse<Any?>>, response: Response<BaseResponse<Any?>>
            ) {
                // Returning before dismissLoadIndicator means a cancelled request leaves the
                // indicator as it is.
                if (call.isCanceled) return
                loginService.dismissLoadIndicator()

                // An HTTP success has three outcomes: a missing body is treated like a connection
                // failure, a non-zero code shows the server's errorMsg, and only code 0 confirms
                // the send and locks the button through startCountDown.
                if (response.isSuccessful) {
                    val res = response.body()
                    if (res == null) {
                        ctx.toast("网络连接失败，请稍后重试。")
                    } else if (res.code != 0) {
                        ctx.toast(res.errorMsg)
                    } else {
                        toast(R.string.plugin_login_sms_tip)
                        startCountDown()
                    }
                } else {
                    ctx.toast("服务器不稳定，请稍后重试。")
                }
            }

            override fun onFailure(call: Call<BaseResponse<Any?>>, t: Throwable) {
                t.printStackTrace()
                if (call.isCanceled) return
                loginService.dismissLoadIndicator()

                if (t is SocketTimeoutException) {
                    ctx.toast("网络连接超时，请稍后重试。")
                } else {
                    ctx.toast("网络连接失败，请稍后重试。")
                }
            }
        })
    }

    private fun startCountDown() {
        // Runs for 60000 ms and ticks every 1000 ms; the label shows whole seconds by truncating
        // division, e.g. 59980 / 1000 gives 59, and onFinish restores the hint text.
        mCountDown = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.loginSMSCode).setText(R.string.plugin_hint_get_sms_code)
                requireView().findViewById<TextView>(R.id.loginSMSCode).isEnabled = true
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.loginSMSCode).text = "${millisUntilFinished / 1000}s后获取"
            }
        }
        mCountDown?.start()
        // Disabling the button blocks repeated requests during the countdown; only onFinish
        // enables it again.
        requireView().findViewById<TextView>(R.id.loginSMSCode).isEnabled = false
    }

    /**
     * Only emptiness of the number is checked here; the code is left to validateSMSCode, and a
     * false result stops login with no request sent.
     */
    private fun login() {
        val mobileEdit = requireView().findViewById<EditText>(R.id.loginMobileEdit)
        val mobile = mobileEdit.text.toString().trim()

        val smsCodeEdit = requireView().findViewById<EditText>(R.id.loginSMSCodeEdit)
        val smsCode = smsCodeEdit.text.toString().trim()

        if (mobile.isEmpty()) {
            toast("请输入手机号")
            return
        }
        if (!validateSMSCode(requireActivity(), smsCode)) return

        // Every callback branch that is not cancelled undoes the loading state, and on success
        // this happens before control passes to loginService.
        requireView().findViewById<LoadingButton>(R.id.login).showLoading()
        val call = PluginApi.service().mobileLogin(mobile, smsCode)
        manageCall(call)
        call.enqueue(object : Callback<BaseResponse<UserProfile>> {
            override fun onResponse(
                call: Call<BaseResponse<UserProfile>>, response: Response<BaseResponse<UserProfile>>
            ) {
                if (call.isCanceled) return

                if (response.isSuccessful) {
                    val res = response.body()
                    if (res == null) {
                        context?.toast("网络连接失败，请稍后重试。")
                        requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                    } else if (res.code != 0) {
                        context?.toast(res.errorMsg)
                        requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                    } else {
                        val userProfile = res.data
                        requireView().findViewById<LoadingButton>(R.id.login).hideLoading()

                        // The entered smsCode is passed as the third LoggedUser argument, next to
                        // the id, name and avatar from the response.
                        val user = LoggedUser(
                            userProfile.userId, userProfile.username, smsCode,
                            userProfile.avatar
                        )
                        // newRegister runs before xkLoginSuccess when either condition holds, e.g.
                        // an existing account with isFirstLoginGame = 1 still triggers it.
                        if (userProfile.isNewRegister || userProfile.isFirstLoginGame == 1) {
                            loginService.newRegister()
                        }
                        loginService.xkLoginSuccess(userProfile, user)
                    }
                } else {
                    context?.toast("服务器不稳定，请稍后重试。")
                    requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                }
            }

            override fun onFailure(call: Call<BaseResponse<UserProfile>>, t: Throwable) {
                t.printStackTrace()
                // A cancelled call stops here after printing the stack trace, so the button keeps
                // its loading state.
                if (call.isCanceled) return

                if (t is SocketTimeoutException) {
                    context?.toast("网络连接超时，请稍后重试。")
                    requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                } else {
                    context?.toast("网络连接失败，请稍后重试。")
                    requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                }
            }
        })
    }
}

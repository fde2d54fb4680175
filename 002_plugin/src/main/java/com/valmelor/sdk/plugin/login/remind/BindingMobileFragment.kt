/*
 * Lets the user bind a mobile number in two steps: request an SMS code, then submit the number and
 * code together. getSmsCode and bindMobile each check the input first, show a progress state, and
 * enqueue a Retrofit call. Each callback then sorts the reply into an error toast or a success
 * path. A sent code starts a 60-second countdown that locks the request button. A successful
 * binding writes the number into the cached profile and hands off to bindMobileSuccess, which
 * finishes the host activity. Whether the close icon shows comes from the arguments bundle built
 * by newInstance.
 */
package com.valmelor.sdk.plugin.login.remind

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.plugin.base.startGiftsActivity
import com.valmelor.sdk.plugin.base.hasAuthenticationGift
import com.valmelor.sdk.plugin.base.PluginCache
import com.valmelor.sdk.plugin.base.PluginHostCompat
import com.valmelor.sdk.plugin.base.validateMobileNum
import com.valmelor.sdk.plugin.base.validateSMSCode
import com.valmelor.sdk.plugin.base.ktx.requireActivity
import com.valmelor.sdk.plugin.base.ktx.requireContext
import com.valmelor.sdk.plugin.base.ktx.toast
import com.valmelor.sdk.plugin.base.ui.BaseFragment
import com.valmelor.sdk.plugin.base.ui.LoadIndicatorView
import com.valmelor.sdk.plugin.base.widget.LoadingButton
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.plugin.login.internal.API

import java.net.SocketTimeoutException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BindingMobileFragment : BaseFragment() {


    private lateinit var mMobileEdit: EditText
    private lateinit var mSmsCodeEdit: EditText
    private lateinit var mGetSmsCodeBtn: TextView
    private lateinit var mSubmitBtn: LoadingButton

    /**
     * Set in onAttach only when the host context implements LoadIndicatorView. Otherwise it stays
     * null, and the SMS request runs with no indicator at all.
     */
    private var mLoadIndicator: LoadIndicatorView? = null
    /**
     * Kept so onDestroy can cancel a running countdown; each startCountDown call replaces it.
     */
    private var mCountDown: CountDownTimer? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoadIndicatorView) {
            mLoadIndicator = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bind_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMobileEdit = view.findViewById(R.id.edit_mobile)
        mSmsCodeEdit = view.findViewById(R.id.edit_sms_code)
        mGetSmsCodeBtn = view.findViewById(R.id.btn_get_sms_code)
        mGetSmsCodeBtn.setOnClickListener { getSmsCode() }

        mSubmitBtn = view.findViewById(R.id.abc_submit)
        mSubmitBtn.text = "提交"
        mSubmitBtn.setOnClickListener { bindMobile() }

        val closeIcon = view.findViewById<View>(R.id.abc_close)
        // Missing arguments or a missing key both fall back to true, so a fragment built without
        // newInstance still shows the close icon.
        val closeable = arguments?.getBoolean(KEY_CLOSEABLE) ?: true
        closeIcon.visibility = if (closeable) View.VISIBLE else View.GONE
        closeIcon.setOnClickListener { requireActivity().finish() }
    }


    override fun onDestroy() {
        super.onDestroy()
        mCountDown?.cancel()
    }

    /**
     * Returns early if the trimmed number fails validateMobileNum. Otherwise it shows the host's
     * load indicator and asks the API to send a code tagged "bind".
     */
    private fun getSmsCode() {
        val mobile = mMobileEdit.text.toString().trim()
        if (!requireContext().validateMobileNum(mobile)) {
            return
        }

        mLoadIndicator?.showLoadIndicator()
        API.sendSMSCode(mobile, "bind")
                .superviseCall()
                .enqueue(object : Callback<ApiResponse<Void>> {
                    override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                        tr.printStackTrace()
                        // When the call was canceled, the toast is skipped and the load indicator
                        // is left as it is.
                        if (!call.isCanceled) {
                            mLoadIndicator?.dismissLoadIndicator()
                            // A SocketTimeoutException gets its own timeout message; every other
                            // failure gets the generic connection message.
                            val message = if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试"
                            requireContext().toast(ApiResult.Error(message).error)
                        }
                    }

                    override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
                        if (call.isCanceled) return
                        mLoadIndicator?.dismissLoadIndicator()

                        // Checks run in a fixed order: HTTP status, then a null body, then the
                        // server code, then success. For example, HTTP 500 stops at the first
                        // check. A 200 reply with code 3 reaches the third check and toasts
                        // body.message with that code.
                        if (!resp.isSuccessful) {
                            requireContext().toast(ApiResult.Error("服务器不稳定，请稍后重试").error)
                            return
                        }

                        val body = resp.body()
                        if (body == null) {
                            requireContext().toast(ApiResult.Error("网络连接失败，请稍后重试").error)
                            return
                        }

                        if (body.code != 0) {
                            requireContext().toast(ApiResult.Error(body.message, body.code).error)
                            return
                        }

                        // Both branches build a result that is never ApiResult.Error. So any reply
                        // with code 0 ends in the success toast and a new countdown, whether data
                        // is present or not.
                        if (body.data == null) {
                            // A missing payload maps to Nil, which counts as a success
                            val result: ApiResult<*> = ApiResult.Nil
                            when (result) {
                                is ApiResult.Error -> requireContext().toast(result.error)
                                is ApiResult.Success<*>, ApiResult.Nil -> {
                                    toast("短信发送成功，请及时查收。")
                                    startCountDown()
                                }
                            }
                        } else {
                            val result: ApiResult<*> = ApiResult.Success(body.data)
                            when (result) {
                                is ApiResult.Error -> requireContext().toast(result.error)
                                else -> {
                                    toast("短信发送成功，请及时查收。")
                                    startCountDown()
                                }
                            }
                        }
                    }
                })
    }

    private fun startCountDown() {
        // Runs 60000 ms with 1000 ms ticks. The label shows whole seconds by integer division:
        // 59400 ms left gives "59s". onFinish restores the original label and re-enables the
        // button.
        mCountDown = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                mGetSmsCodeBtn.text = "获取验证码"
                mGetSmsCodeBtn.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                mGetSmsCodeBtn.text = "${millisUntilFinished / 1000}s后获取"
            }

        }.also {
            it.start()
        }
        // Disabled right after the timer starts, so further taps cannot send another request until
        // onFinish runs.
        mGetSmsCodeBtn.isEnabled = false
    }

    /**
     * Validates the number first and the code second; either failure returns before any request is
     * made. The loading state lives on the submit button instead of the host indicator.
     */
    private fun bindMobile() {
        val mobile = mMobileEdit.text.toString().trim()
        val smsCode = mSmsCodeEdit.text.toString().trim()
        if (!requireContext().validateMobileNum(mobile)) {
            return
        }
        if (!requireContext().validateSMSCode(smsCode)) {
            return
        }

        mSubmitBtn.showLoading()
        API.bindMobile(mobile, smsCode)
                .superviseCall()
                .enqueue(object : Callback<ApiResponse<Void>> {
                    override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                        tr.printStackTrace()
                        if (!call.isCanceled) {
                            mSubmitBtn.hideLoading()
                            val message = if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试"
                            requireContext().toast(ApiResult.Error(message).error)
                        }
                    }

                    override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
                        if (call.isCanceled) return
                        // Loading is hidden before the reply is checked, so the button returns to
                        // normal on every outcome of a call that was not canceled.
                        mSubmitBtn.hideLoading()

                        if (!resp.isSuccessful) {
                            requireContext().toast(ApiResult.Error("服务器不稳定，请稍后重试").error)
                            return
                        }

                        val body = resp.body()
                        if (body == null) {
                            requireContext().toast(ApiResult.Error("网络连接失败，请稍后重试").error)
                            return
                        }

                        if (body.code != 0) {
                            requireContext().toast(ApiResult.Error(body.message, body.code).error)
                            return
                        }

                        // As with the SMS call, both branches lead to the success path once code
                        // is 0.
                        if (body.data == null) {
                            // A missing payload maps to Nil, which counts as a success
                            val result: ApiResult<*> = ApiResult.Nil
                            when (result) {
                                is ApiResult.Error -> requireContext().toast(result.error)
                                is ApiResult.Success<*>, ApiResult.Nil -> {
                                    toast("绑定手机成功")
                                    // Updates the cached profile only if one exists; with no
                                    // cached profile the assignment is skipped.
                                    PluginCache.userProfileOrNull?.mobile = mobile
                                    bindMobileSuccess()
                                }
                            }
                        } else {
                            val result: ApiResult<*> = ApiResult.Success(body.data)
                            when (result) {
                                is ApiResult.Error -> requireContext().toast(result.error)
                                else -> {
                                    toast("绑定手机成功")
                                    PluginCache.userProfileOrNull?.mobile = mobile
                                    bindMobileSuccess()
                                }
                            }
                        }
                    }
                })
    }

    /**
     * When hasAuthenticationGift() is true, the floater is refreshed and the gifts activity is
     * started before the current activity finishes. Otherwise the activity just finishes.
     */
    private fun bindMobileSuccess() {
        if (hasAuthenticationGift()) {
            PluginHostCompat.updateFloater()
            requireActivity().startGiftsActivity()
        }
        requireActivity().finish()
    }

    companion object {
        /**
         * The string differs from the constant's name. newInstance and onViewCreated both use this
         * constant, so they always agree.
         */
        private const val KEY_CLOSEABLE = "CANCELABLE"

        /**
         * Defaults to closeable, matching the fallback in onViewCreated.
         */
        fun newInstance(closeable: Boolean = true) = BindingMobileFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_CLOSEABLE, closeable)
            }
        }
    }
}

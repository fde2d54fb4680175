/*
 * Shows the SMS-code registration screen: a number field, a code field, a button that requests a
 * code, and a register button that needs the agreement checkbox. getSmsCode calls API.sendSMSCode
 * and, on success, starts a 60-second countdown that locks the request button. A result code of
 * 1039 sends the number to loginService.smsLogin instead. mobileRegister posts the number, code
 * and MAC address and passes the returned profile to loginService. Both requests go through
 * superviseCall and ignore callbacks of canceled calls, and the countdown is canceled in
 * onDestroyView.
 */
package com.valmelor.sdk.plugin.login

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.plugin.base.PluginHostCompat
import com.valmelor.sdk.plugin.base.UserProfile
import com.valmelor.sdk.plugin.base.validateMobileNum
import com.valmelor.sdk.plugin.base.validateSMSCode
import com.valmelor.sdk.plugin.base.data.AccountRecord
import com.valmelor.sdk.plugin.base.ktx.requireActivity
import com.valmelor.sdk.plugin.base.ktx.requireContext
import com.valmelor.sdk.plugin.base.ktx.toast
import com.valmelor.sdk.plugin.base.ui.H5PageActivity
import com.valmelor.sdk.plugin.base.widget.LoadingButton
import com.valmelor.sdk.plugin.login.internal.API
import com.valmelor.sdk.util.Logger
import com.valmelor.sdk.util.getMacAddress
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @description: 短信验证登录界面（未注册）
 */
class MobileRegisterFragment : BaseLoginFragment() {

    /**
     * These views are bound in onViewCreated, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMobileEdit: EditText
    private lateinit var mSmsCodeEdit: EditText
    private lateinit var mGetSmsCodeBtn: TextView
    private lateinit var mRegisterBtn: LoadingButton
    /**
     * Holds the running countdown so onDestroyView can cancel it; it stays null until a code has
     * been sent.
     */
    private var mCountDown: CountDownTimer? = null

    companion object {

        private const val TAG = "MobileRegisterFragment"

        fun newInstance(): MobileRegisterFragment {
            return MobileRegisterFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mobile_register, container, false)

    /**
     * The checkbox is read only when the register button is clicked, so the agreement state
     * checked is the one at the moment of the tap.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val userAgreementCB = view.findViewById<CheckBox>(R.id.user_agreement_cb)
        mMobileEdit = view.findViewById(R.id.edit_mobile)
        mSmsCodeEdit = view.findViewById(R.id.edit_sms_code)
        mGetSmsCodeBtn = view.findViewById(R.id.btn_get_sms_code)
        mRegisterBtn = view.findViewById(R.id.register)

        mRegisterBtn.text = "立即注册"
        // Registration runs only when the agreement box is checked; otherwise a toast asks the
        // user to accept first and no request is sent.
        mRegisterBtn.setOnClickListener {
            when {
                !userAgreementCB.isChecked ->
                    toast("请先同意《示例游戏许可及服务协议》")
                else ->
                    mobileRegister()
            }
        }
        mGetSmsCodeBtn.setOnClickListener { this.getSmsCode() }

        // Opens the agreement page in the in-app web page activity.
        view.findViewById<View>(R.id.user_agreement).setOnClickListener {
            H5PageActivity.starter(requireActivity(), "https://www.agreement.example/index/xieyi?inApp=-1")
        }

        // Both the switch-to-login link and the back arrow act like the system back key and leave
        // this screen.
        view.findViewById<View>(R.id.login).setOnClickListener { requireActivity().onBackPressed() }
        view.findViewById<View>(R.id.abc_back).setOnClickListener { requireActivity().onBackPressed() }

    }

    /**
     * Cancelling first keeps onTick and onFinish from writing to a button whose view is being
     * destroyed.
     */
    override fun onDestroyView() {
        mCountDown?.cancel()
        super.onDestroyView()
    }

    /**
     * Validates the trimmed number, shows the host's load indicator and requests a code. Every
     * outcome either shows a toast, starts the countdown, or switches to SMS login when the result
     * code is 1039.
     */
    private fun getSmsCode() {
        // Trimming keeps surrounding spaces from failing validation or reaching the request.
        val mobile = mMobileEdit.text.toString().trim()
        if (!validateMobileNum(requireContext(), mobile)) {
            return
        }

        // The indicator is dismissed in each callback that gets past the cancel check.
        loginService.showLoadIndicator()
        superviseCall(API.sendSMSCode(mobile, "phonelogin")).enqueue(object : Callback<ApiResponse<Void>> {
            override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                tr.printStackTrace()
                // A canceled call returns before any UI work, so it neither dismisses the
                // indicator nor shows a message.
                if (call.isCanceled) return
                loginService.dismissLoadIndicator()
                val result = ApiResult.Error(
                    if (tr is SocketTimeoutException) "网络连接超时，请稍后重试"
                    else "网络连接失败，请稍后重试"
                )
                // A result code of 1039 hands the same number to loginService.smsLogin with true,
                // in place of the error toast.
                if (result.code == 1039) {
                    Logger.debug(TAG, "response code=1039，该手机号已注册过")
                    loginService.smsLogin(mobile, true)
                } else {
                    toast(result.error)
                }
            }

            override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
                if (call.isCanceled) return
                loginService.dismissLoadIndicator()
                // An HTTP status outside the 2xx range is turned into an Error carrying only a
                // message.
                if (!resp.isSuccessful) {
                    val result = ApiResult.Error("服务器不稳定，请稍后重试")
                    if (result.code == 1039) {
                        Logger.debug(TAG, "response code=1039，该手机号已注册过")
                        loginService.smsLogin(mobile, true)
                    } else {
                        toast(result.error)
                    }
                    return
                }
                val body = resp.body()
                if (body == null) {
                    val result = ApiResult.Error("网络连接失败，请稍后重试")
                    if (result.code == 1039) {
                        Logger.debug(TAG, "response code=1039，该手机号已注册过")
                        loginService.smsLogin(mobile, true)
                    } else {
                        toast(result.error)
                    }
                    return
                }
                // A non-zero body code keeps its value in the Error, so the 1039 check can match
                // it. For example, code 1039 leads to smsLogin, while code 5 shows body.message.
                if (body.code != 0) {
                    val result = ApiResult.Error(body.message, body.code)
                    if (result.code == 1039) {
                        Logger.debug(TAG, "response code=1039，该手机号已注册过")
                        loginService.smsLogin(mobile, true)
                    } else {
                        toast(result.error)
                    }
                    return
                }
                // A zero code counts as success whether or not data is present; with the Void
                // payload, data is normally null, which gives Nil.
                val result = if (body.data != null) ApiResult.Success(body.data) else ApiResult.Nil
                when (result) {
                    is ApiResult.Error -> {
                        if (result.code == 1039) {
                            Logger.debug(TAG, "response code=1039，该手机号已注册过")
                            loginService.smsLogin(mobile, true)
                        } else {
                            toast(result.error)
                        }
                    }
                    is ApiResult.Success, ApiResult.Nil -> {
                        toast("短信发送成功，请及时查收。")
                        startCountDown()
                    }
                }
            }
        })
    }

    private fun startCountDown() {
        // Runs for 60 s and ticks every 1 s. Integer division drops the fraction, so 59 400 ms
        // left shows as 59s.
        mCountDown = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                mGetSmsCodeBtn.text = "${millisUntilFinished / 1000}s后获取"
            }

            override fun onFinish() {
                mGetSmsCodeBtn.setText(R.string.get_sms_code)
                mGetSmsCodeBtn.isEnabled = true
            }
        }.start()

        // Disabling the button after starting the timer blocks new code requests until onFinish
        // enables it again.
        mGetSmsCodeBtn.isEnabled = false
    }

    /**
     * Validates number and code, shows the button's loading state and sends the login request. On
     * success it builds an AccountRecord and reports the profile to loginService.
     */
    private  fun mobileRegister() {
        val mobile = mMobileEdit.text.toString().trim()
        val smsCode = mSmsCodeEdit.text.toString().trim()
        when {
            // Either failed check returns before any loading state or request begins.
            !validateMobileNum(requireContext(), mobile) -> return
            !validateSMSCode(requireContext(), smsCode) -> return
        }

        // The loading state is cleared in each callback that gets past the cancel check.
        mRegisterBtn.showLoading()
        val macAddress = getMacAddress(requireContext())
        // The host flag chooses between the official real-name-auth endpoint and the regular one.
        // Both take the same three arguments and return a UserProfile.
        val call = if (PluginHostCompat.useOfficialRealnameAuthApi) API.mobileLoginOfficial(mobile, smsCode, macAddress) else API.mobileLogin(mobile, smsCode, macAddress)
        superviseCall(call).enqueue(object : Callback<ApiResponse<UserProfile>> {
            override fun onFailure(call: Call<ApiResponse<UserProfile>>, tr: Throwable) {
                tr.printStackTrace()
                if (call.isCanceled) return
                mRegisterBtn.hideLoading()
                val result = ApiResult.Error(
                    if (tr is SocketTimeoutException) "网络连接超时，请稍后重试"
                    else "网络连接失败，请稍后重试"
                )
                requireContext().toast(result.error)
            }

            override fun onResponse(call: Call<ApiResponse<UserProfile>>, resp: Response<ApiResponse<UserProfile>>) {
                if (call.isCanceled) return
                mRegisterBtn.hideLoading()
                if (!resp.isSuccessful) {
                    val result = ApiResult.Error("服务器不稳定，请稍后重试")
                    requireContext().toast(result.error)
                    return
                }
                val body = resp.body()
                if (body == null) {
                    val result = ApiResult.Error("网络连接失败，请稍后重试")
                    requireContext().toast(result.error)
                    return
                }
                // A non-zero body code shows the server's message; this path has no 1039 special
                // case.
                if (body.code != 0) {
                    val result = ApiResult.Error(body.message, body.code)
                    requireContext().toast(result.error)
                    return
                }
                // When data is null the result is Nil, which no branch below handles, so the only
                // visible effect is the button leaving its loading state.
                val result = if (body.data != null) ApiResult.Success(body.data) else ApiResult.Nil
                when (result) {
                    is ApiResult.Error -> requireContext().toast(result.error)
                    is ApiResult.Success -> {
                        val profile = result.data
                        // The record pairs the profile with the SMS code that was entered, and
                        // both go to loginService.xkLoginSuccess.
                        val accountRecord = AccountRecord(profile, smsCode)
                        loginService.xkLoginSuccess(profile, accountRecord)
                        // 新注册账号或者首次登录该游戏
                        if (profile.isNewRegister || profile.isFirstLoginGame == 1) {
                            loginService.newRegister()
                        }
                    }
                }
            }
        })
    }
}

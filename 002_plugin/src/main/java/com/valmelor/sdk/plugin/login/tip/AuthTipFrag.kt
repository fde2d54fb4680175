/*
 * Shows a real-name verification form that takes a name and an 18-digit ID card number, checks
 * them locally, then sends them to PluginApi's authentication endpoint. On success it sets the
 * cached user profile's isAuth flag and finishes the host activity. The PluginCache key
 * "REALNAME_AUTH_SHOWING" is true from onCreate until onDestroy. The closable argument set by
 * newInstance decides whether the close button is shown and whether the prompt time is saved in
 * Prefs.
 */
package com.valmelor.sdk.plugin.login.tip

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.valmelor.sdk.bean.BaseResponse
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.plugin.util.RegexUtils
import com.valmelor.sdk.plugin.widget.LoadingButton
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthTipFrag : Fragment() {

    /**
     * Read once in onCreate, before onViewCreated uses it to decide whether the close button is
     * shown.
     */
    private var mCloseable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to true when the fragment was built without arguments, so a bare constructor
        // gives a closable prompt.
        mCloseable = arguments?.getBoolean(KEY_CLOSABLE) ?: true
        if (mCloseable) {
            // Only closable prompts record the current epoch-millisecond time under
            // LoggedTipsHelper's key.
            Prefs.put(LoggedTipsHelper.KEY_LAST_REALNAME_ALERT_TIME, System.currentTimeMillis())
        }

        PluginCache.getInstance().put("REALNAME_AUTH_SHOWING", true)
    }

    override fun onDestroy() {
        super.onDestroy()
        PluginCache.getInstance().put("REALNAME_AUTH_SHOWING", false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.plugin_frag_auth_tip, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!mCloseable) {
            requireView().findViewById<ImageView>(R.id.login_close).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.login_close)
            .setOnClickListener {
                activity?.finish()
            }

        requireView().findViewById<LoadingButton>(R.id.login_submit)
            .setLabel("提交")

        requireView().findViewById<LoadingButton>(R.id.login_submit)
            .setOnClickListener {
                doSubmit()
            }
    }

    private fun doSubmit() {
        // Both inputs are trimmed, so whitespace-only input is treated as empty.
        val name = requireView().findViewById<EditText>(R.id.loginNameEdit).text.toString().trim()
        val id = requireView().findViewById<EditText>(R.id.loginIdEdit).text.toString().trim()

        if (name.isEmpty()) {
            toast("请输入姓名")
            return
        }

        if (id.isEmpty()) {
            toast("请输入身份证号码")
            return
        }

        // The checks run in order, and the first failure shows its message and returns before any
        // request is made.
        if (!RegexUtils.isIDCard18(id)) {
            toast("请输入正确的身份证号码")
            return
        }

        // Loading starts before enqueue, and each non-cancelled callback path below hides it
        // again.
        requireView().findViewById<LoadingButton>(R.id.login_submit)
            .showLoading()
        PluginApi.service().authentication(name, id)
            .enqueue(object : Callback<BaseResponse<Any?>> {
                override fun onResponse(call: Call<BaseResponse<Any?>>, response: Response<BaseResponse<Any?>>) {
                    // A cancelled call returns at once and leaves the button in its loading state.
                    if (call.isCanceled) return

                    // The fragment's view may already be gone when the callback arrives; the
                    // null-safe call then skips hiding the loading state.
                    view?.findViewById<LoadingButton>(R.id.login_submit)
                        ?.hideLoading()

                    if (response.isSuccessful) {
                        val res = response.body()
                        if (res == null) {
                            ctx.toast("网络连接失败，请稍后重试。")
                        } else if (res.code != 0) {
                            ctx.toast(res.errorMsg)
                        } else {
                            // 认证成功
                            PluginCache.getInstance().userProfile?.run {
                                isAuth = true
                            }
                            toast("认证成功")
                            activity?.finish()
                        }
                    } else {
                        // Reached for non-2xx HTTP responses.
                        ctx.toast("服务器不稳定，请稍后重试。")
                    }
                }

                override fun onFailure(call: Call<BaseResponse<Any?>>, t: Throwable) {
                    t.printStackTrace()
                    if (call.isCanceled) return

                    view?.findViewById<LoadingButton>(R.id.login_submit)
                        ?.hideLoading()

                    // Timeouts get their own message, and every other Throwable gets the generic
                    // connection message.
                    if (t is SocketTimeoutException) {
                        ctx.toast("网络连接超时，请稍后重试。")
                    } else {
                        ctx.toast("网络连接失败，请稍后重试。")
                    }
                }

            })
    }

    companion object {

        private const val KEY_CLOSABLE = "CLOSABLE"

        /**
         * For example, newInstance(false) stores false under "CLOSABLE", which hides the close
         * button and skips saving the alert time.
         */
        fun newInstance(closable: Boolean = true) = AuthTipFrag().apply {
            val args = Bundle().apply {
                putBoolean(KEY_CLOSABLE, closable)
            }
            arguments = args
        }
    }

}

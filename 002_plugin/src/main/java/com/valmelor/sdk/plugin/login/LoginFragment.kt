/*
 * Shows the account-and-password login screen and routes each secondary action (help, password
 * recovery, SMS login, registration, trial) to loginService. Saved accounts are loaded once from
 * KYSDKRepository on a disk thread, then added to mLoggedUsers on the UI thread, and the form is
 * prefilled from the first entry. The dropdown popup reads and reorders that same list. Login
 * checks the two fields, sends them through PluginApi and hands the call to manageCall. On success
 * it builds a LoggedUser from the response and the typed credentials for loginService; each
 * failure that was not cancelled hides the button's loading state again.
 */
package com.valmelor.sdk.plugin.login

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.valmelor.sdk.bean.BaseResponse
import com.valmelor.sdk.internal.data.KYSDKRepository
import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.plugin.PluginExecutors
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.bean.UserProfile
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.plugin.widget.LoadingButton
import com.valmelor.sdk.util.DensityUtils
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 游戏登录选择界面
 */
class LoginFragment : BaseLoginFragment() {

    /**
     * Saved accounts for the dropdown. The list is filled in onActivityCreated and reordered in
     * place by showLoggedUsers, so list positions can change between popups.
     */
    private val mLoggedUsers = mutableListOf<LoggedUser>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.plugin_frag_login, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.help).setOnClickListener {
            loginService.startLoginHelp()
        }

        // 找回密码
        requireView().findViewById<TextView>(R.id.loginForgetPwd).setOnClickListener {
            loginService.startGetBackPwd()
        }

        // 短信登录
        requireView().findViewById<TextView>(R.id.smsLogin).setOnClickListener {
            loginService.smsLogin()
        }

        // 快速注册
        requireView().findViewById<TextView>(R.id.quickRegister).setOnClickListener {
            loginService.startRegister()
        }

        // 试玩
        requireView().findViewById<TextView>(R.id.loginTrial).setOnClickListener {
            loginService.trial()
        }

        // 登录
        requireView().findViewById<LoadingButton>(R.id.login).setLabel(R.string.plugin_login)
        requireView().findViewById<LoadingButton>(R.id.login).setOnClickListener {
            startLogin()
        }

        // 选择已登录用户
        requireView().findViewById<ImageView>(R.id.loggedUsers).setOnClickListener {
            showLoggedUsers()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The guard skips the reload when the list already holds entries, for example when the
        // view is rebuilt while this fragment instance keeps its field, so entries are not
        // appended twice.
        if (mLoggedUsers.isEmpty()) {
            PluginExecutors.runOnDiskIo {
                val loggedUsers = KYSDKRepository.queryLoggedUsers()
                // The list is changed and the fields are set only on the UI thread. The view is
                // read with safe calls because it may be gone by the time the query returns.
                PluginExecutors.runOnUiThread {
                    mLoggedUsers.addAll(loggedUsers)
                    if (mLoggedUsers.isNotEmpty()) {
                        // Index 0 is the account that gets prefilled, so the order returned by
                        // queryLoggedUsers decides which account appears first.
                        val loggedUser = mLoggedUsers[0]
                        view?.findViewById<EditText>(R.id.loginUsernameEdit)?.setText(loggedUser.username)
                        view?.findViewById<EditText>(R.id.loginPasswordEdit)?.setText(loggedUser.pwd)
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showLoggedUsers() {
        if (mLoggedUsers.isNotEmpty()) {
            // Fewer than five accounts let the popup wrap its content. Five or more cap it at
            // 300dp, and the list scrolls inside that height.
            val popupHeight = if (mLoggedUsers.size < 5) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                DensityUtils.dip2px(300f)
            }
            val popup = PopupWindow(DensityUtils.dip2px(268f), popupHeight)
            val view = requireActivity().layoutInflater.inflate(R.layout.plugin_popup_logged_users, null)
            val listView = view.findViewById<ListView>(R.id.listView)
            val currentInputUsername = requireView().findViewById<EditText>(R.id.loginUsernameEdit).text.toString().trim()
            // Stays -1 when no saved username equals the trimmed input. With duplicate usernames
            // the loop keeps overwriting the index, so the last match wins.
            var currentIndex = -1
            mLoggedUsers.forEachIndexed { index, loggedUser ->
                if (currentInputUsername == loggedUser.username) {
                    currentIndex = index
                }
            }
            // Moves the matched account to the front. For example, with [a, b, c] and input
            // matching c at index 2, the list becomes [c, a, b], so the current account heads the
            // popup.
            if (currentIndex >= 0 && mLoggedUsers.size > currentIndex) {
                val loggedUser = mLoggedUsers.removeAt(currentIndex)
                mLoggedUsers.add(0, loggedUser)
            }
            // The adapter gets the same list object, so a clicked position indexes mLoggedUsers
            // directly.
            listView.adapter = LoggedUsersAdapter(mLoggedUsers)
            listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val loggedUser = mLoggedUsers[position]
                    requireView().findViewById<EditText>(R.id.loginUsernameEdit).setText(loggedUser.username)
                    requireView().findViewById<EditText>(R.id.loginPasswordEdit).setText(loggedUser.pwd)
                    popup.dismiss()
                }
            }
            popup.contentView = view
            popup.setBackgroundDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.plugin_popup_users))
            popup.isOutsideTouchable = true
            popup.isFocusable = true
            // Elevation is only set from Lollipop onward; older devices show the popup without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popup.elevation = DensityUtils.dip2px(3f).toFloat()
            }
            // Anchored below the username container, shifted 16dp to the right and 8 raw pixels
            // down.
            popup.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.usernameEditContainer),
                    DensityUtils.dip2px(16f), 8)
        }
    }

    private fun startLogin() {
        // Both fields are trimmed, so input made only of whitespace counts as empty and stops here
        // before any request is sent.
        val username = requireView().findViewById<EditText>(R.id.loginUsernameEdit).text.toString().trim()
        val password = requireView().findViewById<EditText>(R.id.loginPasswordEdit).text.toString().trim()
        if (username.isEmpty()) {
            toast("请输入用户名")
            return
        }
        if (password.isEmpty()) {
            toast("请输入密码")
            return
        }
        // Every failure branch below must clear this loading state. The success branch leaves the
        // button as it is and hands control to loginService.
        requireView().findViewById<LoadingButton>(R.id.login).showLoading()
        val call = PluginApi.service().login(username, password)
        manageCall(call)
        call.enqueue(object : Callback<BaseResponse<UserProfile>> {
            override fun onResponse(call: Call<BaseResponse<UserProfile>>, response: Response<BaseResponse<UserProfile>>) {
                // A cancelled call gets no toast and no change to the button.
                if (!call.isCanceled) {
                    if (response.isSuccessful) {
                        val body: BaseResponse<UserProfile>? = response.body()
                        if (body == null) {
                            context?.toast("网络连接失败，请稍后重试。")
                            requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                            return
                        }
                        // Any nonzero code counts as a rejection, and its errorMsg is shown as it
                        // is.
                        if (body.code != 0) {
                            context?.toast(body.errorMsg)
                            requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                            return
                        }
                        val userProfile = body.data
                        // Stores the typed username and password, not values from the response,
                        // together with the returned userId and avatar.
                        val loggedUser = LoggedUser(userProfile.userId, username, password, userProfile.avatar)
                        // Only the value 1 calls newRegister before the success handoff; any other
                        // value skips it.
                        if (userProfile.isFirstLoginGame == 1) {
                            loginService.newRegister()
                        }
                        loginService.xkLoginSuccess(userProfile, loggedUser)
                    } else {
                        context?.toast("服务器不稳定，请稍后重试。")
                        requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse<UserProfile>>, t: Throwable) {
                t.printStackTrace()
                if (!call.isCanceled) {
                    // Timeouts get their own message; every other throwable shares the general
                    // connection-failure message.
                    if (t is SocketTimeoutException) {
                        context?.toast("网络连接超时，请稍后重试。")
                        requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                    } else {
                        context?.toast("网络连接失败，请稍后重试。")
                        requireView().findViewById<LoadingButton>(R.id.login).hideLoading()
                    }
                }
            }
        })
    }

    companion object {

        private const val TAG = "LoginFragment"

        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }
}

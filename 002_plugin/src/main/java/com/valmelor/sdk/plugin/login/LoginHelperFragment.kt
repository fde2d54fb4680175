/*
 * Shows a help screen where each tap copies a fixed contact string to the clipboard and confirms
 * with a toast, opens the dialer with a fixed number, or goes back. Every listener is wired in
 * onViewCreated once the inflated view exists, and no state is kept between taps.
 */
package com.valmelor.sdk.plugin.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valmelor.sdk.plugin.base.ktx.copyText
import com.valmelor.sdk.plugin.base.ktx.dial
import com.valmelor.sdk.plugin.base.ktx.requireActivity
import com.valmelor.sdk.plugin.base.ktx.requireContext
import com.valmelor.sdk.plugin.base.ktx.toast
import com.valmelor.sdk.plugin.base.widget.LoadingButton

class LoginHelperFragment : BaseLoginFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_login_help, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.abc_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        view.findViewById<View>(R.id.copy_wx_num).setOnClickListener {
            copy("example_service")
        }
        view.findViewById<View>(R.id.copy_qq_num).setOnClickListener {
            copy("100000000")
        }
        view.findViewById<View>(R.id.dial).setOnClickListener {
            dial(requireContext(), "01000000000")
        }
        // This button and the back arrow both go through the activity's back handling, so where
        // they return depends on how the host placed this fragment.
        val backLogin = view.findViewById<LoadingButton>(R.id.back_login)
        backLogin.setText("返回登录")
        backLogin.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Both copy buttons share this so that each copy shows the same confirmation toast.
     */
    private fun copy(text: String) {
        copyText(requireContext(), text)
        toast("复制成功")
    }

    companion object {
        fun newInstance() = LoginHelperFragment()
    }
}

/*
 * Shows the login help screen. Two controls return through the activity's back handling, two
 * buttons copy fixed contact strings to the clipboard, and one dials SERVICE_NUM through the dial
 * extension.
 */
package com.valmelor.sdk.plugin.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.valmelor.sdk.plugin.ext.dial
import com.valmelor.sdk.plugin.ext.toast
import com.valmelor.sdk.plugin.widget.LoadingButton

class LoginHelperFrag : BaseLoginFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(R.layout.plugin_frag_login_help, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.login_back).setOnClickListener {
            // Both back controls call onBackPressed, so the screen the user lands on depends on
            // the activity's back stack.
            requireActivity().onBackPressed()
        }
        requireView().findViewById<LoadingButton>(R.id.back_login).setLabel("返回登录")
        requireView().findViewById<LoadingButton>(R.id.back_login).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<Button>(R.id.plugin_login_copy_wx).setOnClickListener {
            copy("example_wechat")
        }
        requireView().findViewById<Button>(R.id.plugin_login_copy_qq).setOnClickListener {
            copy("100000000")
        }
        requireView().findViewById<Button>(R.id.plugin_login_call_service).setOnClickListener {
            requireActivity().dial(SERVICE_NUM)
        }
    }

    /**
     * Replaces the system's primary clip with text under a null label, then confirms with a toast.
     * Whatever was on the clipboard before is overwritten.
     */
    private fun copy(text: String) {
        val cm: ClipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(null, text)
        cm.primaryClip = clipData
        requireActivity().toast("复制成功")
    }
    companion object {

        /**
         * 客服电话
         */
        const val SERVICE_NUM = "01234567890"

        fun newInstance() = LoginHelperFrag()
    }
}

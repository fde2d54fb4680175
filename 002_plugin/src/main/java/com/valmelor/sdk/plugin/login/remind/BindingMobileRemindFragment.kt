/*
 * Offers the user a choice to bind a mobile number now or skip it. Creating the fragment records
 * the current time in Preferences. Ignore finishes the host activity. Bind swaps this fragment,
 * inside the host's R.id.container, for a closeable BindingMobileFragment.
 */
package com.valmelor.sdk.plugin.login.remind

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valmelor.sdk.plugin.base.ktx.replaceFragment
import com.valmelor.sdk.plugin.base.ktx.requireActivity
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.util.Preferences

class BindingMobileRemindFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Written on every onCreate, which includes re-creation by the system, so the stored time
        // is the latest showing of this prompt.
        Preferences.putLong(
            "LAST_REMIND_BINDING_MOBILE_TIME",
            System.currentTimeMillis()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_binding_mobile_remind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ignore).setOnClickListener {
            requireActivity().finish()
        }
        view.findViewById<View>(R.id.binding_mobile).setOnClickListener {
            val fragment = BindingMobileFragment.newInstance()
            // newInstance() is called with no argument, so the binding screen keeps its close
            // icon.
            requireActivity().replaceFragment(R.id.container, fragment)
        }
    }

    companion object {
        fun newInstance(): BindingMobileRemindFragment = BindingMobileRemindFragment()
    }
}

/*
 * Hosts a single alert screen in R.id.container. The alert fragment's button replaces it with
 * BindingMobileFragment.newInstance(false) in that same container. The activity ignores back
 * presses, so that button is the only way forward. The alert is added only on first creation;
 * after recreation, the fragment the system restores is kept.
 */
package com.valmelor.sdk.plugin.login

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valmelor.sdk.plugin.base.ktx.replaceFragment
import com.valmelor.sdk.plugin.base.ktx.requireActivity
import com.valmelor.sdk.plugin.base.ui.BaseActivity
import com.valmelor.sdk.plugin.base.widget.LoadingButton
import com.valmelor.sdk.plugin.login.remind.BindingMobileFragment

class NotSupportEmulatorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_not_support_emulator)
        // On recreation the fragment manager restores whatever fragment was showing, such as
        // BindingMobileFragment, so the alert is added only on a fresh start.
        if (savedInstanceState == null) {
            replaceFragment(
                    R.id.container,
                    NotSupportEmulatorAlertFragment.newInstance()
            )
        }
    }

    /**
     * Because super is not called, back presses neither pop fragments nor finish the activity.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    class NotSupportEmulatorAlertFragment : Fragment() {

        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            // With attachToRoot set to false, the container only supplies layout params; the
            // fragment manager attaches the view itself.
            return inflater.inflate(
                    R.layout.fragment_not_support_emulator_alert,
                    container,
                    false
            )
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val ok: LoadingButton = view.findViewById(R.id.ok)
            ok.setText("确定")
            ok.setOnClickListener {
                // The alert itself is replaced, and back is disabled, so the user cannot return to
                // the alert from the next screen.
                requireActivity().replaceFragment(
                        R.id.container,
                        BindingMobileFragment.newInstance(false)
                )
            }
        }

        companion object {

            fun newInstance() = NotSupportEmulatorAlertFragment()
        }
    }
}

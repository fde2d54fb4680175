/*
 * Shows a centered, untitled dialog with a login-forbidden reason and one button that dismisses
 * it. newInstance puts the reason into the arguments bundle, and onViewCreated reads it back into
 * the message view.
 */
package com.valmelor.sdk.plugin.login

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valmelor.sdk.plugin.base.widget.LoadingButton
import com.valmelor.sdk.util.dp

class ForbiddenLoginAlertDialog : DialogFragment() {

  companion object {

    private const val TAG = "ForbiddenLoginAlert"

    private const val KEY_FORBID_REASON = "FORBID_REASON"

    /**
     * Keeping the reason in arguments rather than a field lets it survive the system recreating
     * the fragment.
     */
    fun newInstance(reason: String): ForbiddenLoginAlertDialog = ForbiddenLoginAlertDialog().apply {
      arguments = Bundle().apply {
        putString(KEY_FORBID_REASON, reason)
      }
    }

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_TITLE, R.style.Dialog)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.dialog_forbidden_login, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // If arguments or the key are missing, the text is set to null and the message shows empty.
    view.findViewById<TextView>(R.id.message).text = arguments?.getString(KEY_FORBID_REASON)
    view.findViewById<LoadingButton>(R.id.abc_ok).apply {
      text = "确定"
      setOnClickListener { dismiss() }
    }
  }

  override fun onStart() {
    super.onStart()
    dialog?.apply {
      // Sizing happens here because the dialog window exists only once the dialog is created;
      // width is fixed at 300 dp and height follows content.
      window?.setLayout(300.dp, ViewGroup.LayoutParams.WRAP_CONTENT)
      window?.setGravity(Gravity.CENTER)
    }
  }

  fun show(fm: FragmentManager) {
    // Always shows under the fixed tag, so callers need not supply one.
    super.show(fm, TAG)
  }

}

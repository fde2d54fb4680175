/*
 * A DialogFragment whose whole view is a bare ProgressBar, shown under one fixed tag, which
 * forwards cancellation to the host activity.
 */
package com.valmelor.sdk.plugin

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

/**
 * Modal progress dialog, added under the tag "LoadIndicatorDialog". When the user cancels it, the
 * host activity is told if it implements [OnCancelListener].
 */
class LoadIndicatorDialog : DialogFragment() {

    interface OnCancelListener {
        fun onCancel(dialog: DialogInterface)
    }

    companion object {
        private const val TAG = "LoadIndicatorDialog"

        fun newInstance() = LoadIndicatorDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE with theme 0 keeps the default theme and removes only the title bar.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ProgressBar(inflater.context)
    }

    /**
     * super runs first, and an activity that does not implement the listener is simply not told.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (activity as? OnCancelListener)?.onCancel(dialog)
    }

    /**
     * Always the same tag, so the dialog can be found by that tag in the manager.
     */
    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }
}

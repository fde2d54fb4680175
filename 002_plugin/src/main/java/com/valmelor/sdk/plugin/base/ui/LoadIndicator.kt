package com.valmelor.sdk.plugin.base.ui

import com.valmelor.sdk.plugin.LoadIndicatorDialog as Dialog

/**
 * `com.valmelor.sdk.plugin.LoadIndicatorDialog` under the name `base.ui` code calls (a type alias cannot reach a
 * nested interface).
 */
object LoadIndicatorDialog {

    fun newInstance(): Dialog = Dialog.newInstance()

    /** A host implementing this is one `com.valmelor.sdk.plugin.LoadIndicatorDialog` calls back on cancel. */
    interface OnCancelListener : Dialog.OnCancelListener
}

typealias LoadIndicatorView = com.valmelor.sdk.plugin.LoadIndicatorView

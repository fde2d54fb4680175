package com.valmelor.sdk.plugin.base.ui

import com.valmelor.sdk.plugin.LoadIndicatorDialog as Dialog

/**
 * The generation-A dialog under the generation-B name (a type alias cannot reach a nested interface).
 */
object LoadIndicatorDialog {

    fun newInstance(): Dialog = Dialog.newInstance()

    /** A host implementing this is one the generation-A dialog calls back on cancel. */
    interface OnCancelListener : Dialog.OnCancelListener
}

typealias LoadIndicatorView = com.valmelor.sdk.plugin.LoadIndicatorView

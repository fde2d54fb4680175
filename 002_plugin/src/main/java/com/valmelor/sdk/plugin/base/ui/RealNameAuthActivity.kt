package com.valmelor.sdk.plugin.base.ui

import android.content.Context
import android.os.Bundle
import com.valmelor.sdk.plugin.login.tip.LoggedTipsActivity

/**
 * The `base.ui` name of the real-name form, which is `login.tip.LoggedTipsActivity`.
 */
object RealNameAuthActivity {

    /** [action] is a LoggedTipsActivity action: 2 is ACTION_AUTH, the form. */
    fun starter(context: Context, action: Int, closeable: Boolean) {
        val extras = Bundle().apply {
            putBoolean(LoggedTipsActivity.KEY_CLOSEABLE, closeable)
        }
        LoggedTipsActivity.starter(context, action, extras)
    }
}

/*
 * Shows short toasts; both fragment overloads resolve the fragment's context and hand off to the
 * Context version.
 */
package com.valmelor.sdk.plugin.ext

import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.widget.Toast

fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Nothing is shown once the fragment is detached.
 */
fun Fragment.toast(msg: String) {
    context?.toast(msg)
}

fun Fragment.toast(@StringRes resId: Int) {
    // The lookup needs the context too, so it is skipped when detached.
    context?.let { it.toast(it.getString(resId)) }
}

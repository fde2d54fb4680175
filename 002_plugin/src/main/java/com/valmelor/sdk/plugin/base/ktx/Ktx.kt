/*
 * Most functions forward directly to ext helpers; copyText and the two require functions are
 * implemented here.
 */
package com.valmelor.sdk.plugin.base.ktx

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import com.valmelor.sdk.plugin.ext.dial as extDial
import com.valmelor.sdk.plugin.ext.loadImage
import com.valmelor.sdk.plugin.ext.replaceFrag
import com.valmelor.sdk.plugin.ext.toast as extToast

/*
 * The `ext` helpers (`com.valmelor.sdk.plugin.ext`) under the names that code importing `base.ktx` calls.
 */

fun Context.toast(msg: String) = extToast(msg)

/**
 * Resolves to ext's toast for a Fragment receiver, not to the Context one above.
 */
fun Fragment.toast(msg: String) = extToast(msg)

fun FragmentActivity.replaceFragment(containerId: Int, fragment: Fragment) = replaceFrag(containerId, fragment)

fun ImageView.loadFromUrl(url: String?) = loadImage(url)

fun dial(context: Context, number: String) = context.extDial(number)

fun copyText(context: Context, text: String) {
    // Replaces the primary clip with an unlabelled plain-text clip.
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText(null, text))
}

/** For support libraries without them; the support Fragment's own members take precedence. */
fun Fragment.requireActivity(): FragmentActivity =
    activity ?: throw IllegalStateException("Fragment $this not attached to an activity.")

/**
 * Throws when the fragment is detached, for example after onDetach, instead of returning null.
 */
fun Fragment.requireContext(): Context =
    context ?: throw IllegalStateException("Fragment $this not attached to a context.")

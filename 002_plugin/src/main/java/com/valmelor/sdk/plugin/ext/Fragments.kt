package com.valmelor.sdk.plugin.ext

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

/**
 * Replaces the fragment in containerId, on the back stack when asked.
 */
fun FragmentActivity.replaceFrag(containerId: Int, fragment: Fragment, addToBackStack: Boolean = false) {
    val transaction = supportFragmentManager.beginTransaction().replace(containerId, fragment)
    if (addToBackStack) {
        transaction.addToBackStack(null)
    }
    transaction.commit()
}

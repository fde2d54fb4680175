package com.valmelor.sdk.plugin.base

import android.app.Activity
import android.content.Intent

/** Gifts are claimed in the user center, the screen the floater opens. */
private const val USER_CENTER = "com.valmelor.sdk.plugin.center.UserCenterActivity"

private fun giftsIntent() = Intent().setClassName(PluginHostCompat.context, USER_CENTER)

/** True when the user center, where the gift for binding is claimed, can be opened. */
fun hasAuthenticationGift(): Boolean =
    PluginHostCompat.context.packageManager.resolveActivity(giftsIntent(), 0) != null

fun Activity.startGiftsActivity() {
    startActivity(giftsIntent())
}

/*
 * One step of the login reminder chain; ignore reports an earlier prompt.
 */
package com.valmelor.sdk.plugin.login.remind

import android.content.Context

import com.valmelor.sdk.plugin.base.UserProfile

/**
 * 描述：提醒
 */
internal interface RemindHandling {
    fun handlingRemind(context: Context, profile: UserProfile, ignore: Boolean = false)
}

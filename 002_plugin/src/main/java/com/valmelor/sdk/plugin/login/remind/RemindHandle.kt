/*
 * Builds the chain inside out, so calls run root real-name check, birthday, mobile binding,
 * real-name prompt, then notice, starting with ignore false.
 */
package com.valmelor.sdk.plugin.login.remind

import android.content.Context

import com.valmelor.sdk.plugin.base.UserProfile

/**
 * 描述：处理提醒
 */
internal fun handlingLoggedInRemind(context: Context, profile: UserProfile) {
    NoticeRemindHandling()
        .let { RealnameAuthRemindHandling(it) }
        .let { BindingMobileRemindHandling(it) }
        .let { HappyBirthdayRemindHandling(it) }
        .let { RealnameAuthRemindHandling(it, true) }
        .handlingRemind(context, profile, false)
}

/*
 * Prompts the user to bind a mobile number if the profile has none and no prompt was recorded
 * today, then always hands off to the next handler.
 */
package com.valmelor.sdk.plugin.login.remind

import android.content.Context
import android.text.format.DateUtils

import com.valmelor.sdk.plugin.base.UserProfile
import com.valmelor.sdk.util.Preferences

/**
 * 描述：手机号绑定提醒
 */
internal class BindingMobileRemindHandling(private val next: RemindHandling) : RemindHandling {

    override fun handlingRemind(context: Context, profile: UserProfile, ignore: Boolean) {
        // Skipped when an earlier handler already showed a prompt.
        val show = !ignore && profile.mobile.isNullOrEmpty() &&
                !DateUtils.isToday(Preferences.getLong("LAST_REMIND_BINDING_MOBILE_TIME"))
        if (show) RemindingActivity.starter(context, RemindEvent.BINDING_MOBILE)
        // Passes on whether this or an earlier prompt was shown.
        next.handlingRemind(context, profile, ignore || show)
    }
}

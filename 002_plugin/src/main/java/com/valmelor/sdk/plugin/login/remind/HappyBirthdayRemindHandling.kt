/*
 * Opens the birthday greeting on the user's birthday unless BIRTH_SHOWED, which
 * HappyBirthdayActivity sets, is already true.
 */
package com.valmelor.sdk.plugin.login.remind

import android.content.Context

import com.valmelor.sdk.plugin.base.UserProfile
import com.valmelor.sdk.util.Preferences

/**
 * 描述：生日祝福提醒
 */
internal class HappyBirthdayRemindHandling(private val next: RemindHandling) : RemindHandling {

    override fun handlingRemind(context: Context, profile: UserProfile, ignore: Boolean) {
        val show = profile.isBirthdayToday() && !Preferences.getBoolean("BIRTH_SHOWED", false)
        if (show) HappyBirthdayActivity.starter(context)
        // Passes show, not the incoming flag, so later prompts are skipped only if the greeting
        // opened.
        next.handlingRemind(context, profile, show)
    }
}

/*
 * Prompts unverified users for real-name verification; the chain uses it twice, in different
 * roles.
 */
package com.valmelor.sdk.plugin.login.remind

import android.content.Context
import android.text.format.DateUtils

import com.valmelor.sdk.plugin.base.RealnameAuthState
import com.valmelor.sdk.plugin.base.UserProfile
import com.valmelor.sdk.plugin.base.ui.RealNameAuthActivity
import com.valmelor.sdk.plugin.base.userRealnameAuthState
import com.valmelor.sdk.plugin.login.tip.LoggedTipsActivity
import com.valmelor.sdk.util.Preferences

/**
 * 描述：实名认证提醒
 */
internal class RealnameAuthRemindHandling(
    private val next: RemindHandling,
    private val root: Boolean = false
) : RemindHandling {

    override fun handlingRemind(context: Context, profile: UserProfile, ignore: Boolean) {
        val authAlertGrade = profile.realnameAlertGrade
        // As the root handler, grade 3 opens a verification screen that cannot be closed and ends
        // the chain; otherwise control passes on unchanged.
        if (root) {
            if (userRealnameAuthState == RealnameAuthState.NONE && authAlertGrade == 3) {
                startRealNameAuthActivity(context, false)
            } else {
                next.handlingRemind(context, profile, ignore)
            }
        } else {
            // Outside the root, a prompt needs no earlier prompt and an unverified user; grade 2
            // always qualifies, and other grades only if no alert was recorded today.
            val require = !ignore && userRealnameAuthState == RealnameAuthState.NONE
                    && (authAlertGrade == 2 || !DateUtils.isToday(Preferences.getLong("LAST_REALNAME_ALERT_TIME")))
            if (require) startRealNameAuthActivity(context)
            // Passes the incoming flag unchanged; the prompt opened here is not added to it.
            next.handlingRemind(context, profile, ignore)
        }
    }

    private fun startRealNameAuthActivity(context: Context, closeable: Boolean = true) {
        RealNameAuthActivity.starter(context, LoggedTipsActivity.ACTION_AUTH, closeable)
    }
}

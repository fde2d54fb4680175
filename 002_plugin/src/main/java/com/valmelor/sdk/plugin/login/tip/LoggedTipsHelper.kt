/*
 * Decides which tip screens to open after login, using the user profile and timestamps kept in
 * Prefs. handleLoggedTips is the entry point: a grade-3 realname requirement pre-empts everything.
 * Otherwise handleMutuallyExclusiveTips runs, and a notice tip may follow it. isToday turns stored
 * times into once-per-day limits, and checkStoragePerm picks between the two bind-mobile variants.
 */
package com.valmelor.sdk.plugin.login.tip

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.support.v4.content.PermissionChecker
import android.text.TextUtils
import com.valmelor.sdk.KYInnerApi
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.bean.UserProfile
import java.util.Calendar

object LoggedTipsHelper {

    const val KEY_LAST_BIND_MOBILE_ALERT_TIME = "LAST_BIND_MOBILE_ALERT_TIME"
    const val KEY_LAST_REALNAME_ALERT_TIME = "LAST_REALNAME_ALERT_TIME"
    const val KEY_BIRTH_SHOWED = "BIRTH_SHOWED"

    fun handleLoggedTips(ctx: Context, user: UserProfile) {
        // For a user without auth, grade 3 opens a non-closeable auth tip and starts nothing else,
        // not even the notice tip.
        if (!user.isAuth && user.realnameAlertGrade == 3) {
            val extras = Bundle().apply {
                putBoolean(LoggedTipsActivity.KEY_CLOSEABLE, false)
            }
            LoggedTipsActivity.starter(ctx, LoggedTipsActivity.ACTION_AUTH, extras)
        } else {
            handleMutuallyExclusiveTips(ctx, user)

            if (!TextUtils.isEmpty(user.noticeLink)) {
                val extra = Bundle().apply {
                    putString(LoggedTipsActivity.KEY_NOTICE_LINK, user.noticeLink)
                }
                LoggedTipsActivity.starter(ctx, LoggedTipsActivity.ACTION_NOTICE, extra)
            }
        }
    }

    // Shows at most one of the birthday, bind-mobile and realname tips.
    private fun handleMutuallyExclusiveTips(ctx: Context, user: UserProfile) {
        // Once the birthday flag is set this check falls through, so a later login on the birthday
        // goes on to the other tips.
        if (user.isBirthdayToday) {
            val birthShowed = Prefs.prefs.getBoolean(KEY_BIRTH_SHOWED, false)
            if (!birthShowed) {
                BirthdayTipActivity.starter(ctx)
                return
            }
        }

        var intercept = false

        if (TextUtils.isEmpty(user.mobile)) {
            // Without storage permission, or without a game activity to check it against, the
            // no-permission variant starts on every login with no daily limit.
            if (checkStoragePerm()) {
                val lastBindMobileAlertTime = Prefs.prefs.getLong(KEY_LAST_BIND_MOBILE_ALERT_TIME, 0)
                if (!isToday(lastBindMobileAlertTime)) {
                    LoggedTipsActivity.starter(ctx, LoggedTipsActivity.ACTION_BIND_MOBILE)
                    intercept = true
                }
            } else {
                LoggedTipsActivity.starter(ctx, LoggedTipsActivity.ACTION_BIND_MOBILE_WITHOUT_PERM)
                intercept = true
            }
        }

        if (!intercept && !user.isAuth) {
            // Grade 2 reminds on every login; any other grade reminds at most once per calendar
            // day, measured against the stored time.
            val alwaysRemindRealname = user.realnameAlertGrade == 2
            if (alwaysRemindRealname) {
                LoggedTipsActivity.starter(ctx, LoggedTipsActivity.ACTION_AUTH)
            } else {
                val lastRealnameAlertTime = Prefs.prefs.getLong(KEY_LAST_REALNAME_ALERT_TIME, 0L)
                if (!isToday(lastRealnameAlertTime)) {
                    LoggedTipsActivity.starter(ctx, LoggedTipsActivity.ACTION_AUTH)
                }
            }
        }
    }

    /**
     * Returns true only for a positive time in the same year and day of year as now. For example,
     * 23:00 yesterday against 08:00 today differs by one day and gives false. Dec 31 against Jan 1
     * differs in year and also gives false. A missing key reads as 0, which gives false, so the
     * tip shows.
     */
    private fun isToday(time: Long): Boolean {
        if (time > 0) {
            val now = Calendar.getInstance()
            now.timeInMillis = System.currentTimeMillis()
            val pre = Calendar.getInstance()
            pre.timeInMillis = time
            if (pre[Calendar.YEAR] == now[Calendar.YEAR]) {
                return now[Calendar.DAY_OF_YEAR] - pre[Calendar.DAY_OF_YEAR] == 0
            }
        }

        return false
    }

    private fun checkStoragePerm(): Boolean {
        val activity = KYInnerApi.getInstance().getGameActivity()
        return activity != null && PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED
    }
}

/*
 * Last link in the reminder chain: opens the notice screen whenever the profile has a notice link,
 * without checking the ignore flag.
 */
package com.valmelor.sdk.plugin.login.remind

import android.content.Context
import android.os.Bundle

import com.valmelor.sdk.plugin.base.UserProfile

/**
 * 描述：用户通告
 */
internal class NoticeRemindHandling : RemindHandling {
    override fun handlingRemind(context: Context, profile: UserProfile, ignore: Boolean) {
        if (!profile.noticeLink.isNullOrEmpty()) {
            val extras = Bundle().also { it.putString("LINK", profile.noticeLink) }
            RemindingActivity.starter(context, RemindEvent.NOTICE, extras)
        }
    }
}

package com.valmelor.sdk.plugin.base.data

import com.valmelor.sdk.internal.data.LoggedUser
import com.valmelor.sdk.plugin.base.UserProfile

/** A saved account with its password: the host's LoggedUser. */
typealias AccountRecord = LoggedUser

fun AccountRecord(profile: UserProfile, pwd: String): AccountRecord =
    LoggedUser(profile.userId, profile.username, pwd, profile.avatar)

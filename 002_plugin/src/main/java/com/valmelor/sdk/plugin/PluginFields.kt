package com.valmelor.sdk.plugin

import android.content.Context
import com.valmelor.sdk.KYInnerApi

/**
 * The host SDK's inner API as the plugin sees it.
 */
val SDK: KYInnerApi
    get() = KYInnerApi.getInstance()

/**
 * The plugin's application context, set by PluginLoginApplication.onCreate.
 */
lateinit var ctx: Context

/**
 * Unread message count; above 0 the floater shows its badge.
 */
var UNREAD = 0

/**
 * The game's app id, stored with each login record: the package of the game activity the host
 * gave, or the plugin's own when there is none yet.
 */
val APP_ID: String
    get() = SDK.gameActivity?.packageName ?: ctx.packageName

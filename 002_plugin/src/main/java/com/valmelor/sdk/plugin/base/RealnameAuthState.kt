package com.valmelor.sdk.plugin.base

enum class RealnameAuthState { NONE, AUTHENTICATED }

/** The cached user's real-name state, from the profile's real-name flag; NONE when nobody is logged in. */
val userRealnameAuthState: RealnameAuthState
    get() = if (PluginCache.userProfileOrNull?.isAuth == true) RealnameAuthState.AUTHENTICATED else RealnameAuthState.NONE

package com.valmelor.sdk.plugin.base.ui

/** The generation-A base: it keeps the fragment's calls (`Call.superviseCall()`) and cancels them. */
typealias BaseFragment = com.valmelor.sdk.plugin.BaseCallerFragment

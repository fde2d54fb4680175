package com.valmelor.sdk.plugin.base.ui

/**
 * `BaseCallerFragment` under the `base.ui` name: it keeps the fragment's calls (`Call.superviseCall()`) and cancels
 * them.
 */
typealias BaseFragment = com.valmelor.sdk.plugin.BaseCallerFragment

package com.valmelor.sdk.plugin

/**
 * A screen that can show a modal load indicator while a request runs.
 */
interface LoadIndicatorView {
    fun showLoadIndicator()

    fun dismissLoadIndicator()
}

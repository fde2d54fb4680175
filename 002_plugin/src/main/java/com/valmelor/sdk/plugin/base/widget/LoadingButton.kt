/*
 * Exposes the plugin's LoadingButton widget under the base.widget package.
 */
package com.valmelor.sdk.plugin.base.widget

typealias LoadingButton = com.valmelor.sdk.plugin.widget.LoadingButton

/*
 * Common FragmentActivity base for plugin screens; it adds no behaviour.
 */
package com.valmelor.sdk.plugin.base.ui

import android.support.v4.app.FragmentActivity

open class BaseActivity : FragmentActivity()

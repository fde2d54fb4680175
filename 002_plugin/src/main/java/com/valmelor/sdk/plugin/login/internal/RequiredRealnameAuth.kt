/*
 * Carries the Gson-mapped required flag; RealnameAuthChecker treats 1 as requiring real-name
 * authentication.
 */
package com.valmelor.sdk.plugin.login.internal

import com.google.gson.annotations.SerializedName

internal data class RequiredRealnameAuth(@SerializedName("required") var required: Int = 0)

/*
 * Mobile-number and SMS-code checks for base code, each as a plain function and as a Context
 * extension; a failure shows a toast and returns false.
 */
package com.valmelor.sdk.plugin.base

import android.content.Context
import com.valmelor.sdk.plugin.base.ktx.toast
import com.valmelor.sdk.plugin.validateSMSCode as pluginValidateSMSCode

/**
 * Exactly 11 digits with a leading 1, so a 12-digit number fails.
 */
private val MOBILE = Regex("^1\\d{10}$")

/** An 11-digit mobile number starting with 1; otherwise a toast and false. */
fun validateMobileNum(context: Context, mobile: String): Boolean {
    when {
        mobile.isEmpty() -> context.toast("请输入手机号")
        !MOBILE.matches(mobile) -> context.toast("请输入正确的手机号")
        else -> return true
    }
    return false
}

fun validateSMSCode(context: Context, code: String): Boolean = pluginValidateSMSCode(context, code)

/**
 * JvmName keeps this extension from clashing, in JVM signature, with the two-argument function.
 */
@JvmName("validateMobileNumOf")
fun Context.validateMobileNum(mobile: String): Boolean = validateMobileNum(this, mobile)

@JvmName("validateSMSCodeOf")
fun Context.validateSMSCode(code: String): Boolean = validateSMSCode(this, code)

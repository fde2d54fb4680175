package com.valmelor.sdk.plugin

import android.content.Context
import com.valmelor.sdk.plugin.ext.toast

private val SMS_CODE = Regex("\\d{6}")

/**
 * An SMS code is 6 digits. On failure a toast tells the user why, and false is returned.
 */
fun validateSMSCode(context: Context?, code: String): Boolean {
    val msg = when {
        code.isEmpty() -> "请输入验证码"
        !SMS_CODE.matches(code) -> "请输入正确的验证码"
        else -> return true
    }
    context?.toast(msg)
    return false
}

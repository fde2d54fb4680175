/*
 * Four action kinds with no fields, told apart only by identity.
 */
package com.valmelor.sdk.plugin.login.tip

enum class LoggedTipActions {
    BIND_MOBILE,  // 绑定手机号
    AUTH,
    NOTICE,
    BIND_MOBILE_WITHOUT_PERM
}

/*
 * Reminder kinds with integer codes; valueOf(Int) maps 1 and 2 back and throws on any other code.
 */
package com.valmelor.sdk.plugin.login.remind

enum class RemindEvent(val value: Int) {

    NOTICE(1),
    BINDING_MOBILE(2);

    companion object {
        @JvmStatic
        fun valueOf(value: Int) = when (value) {
            1 -> NOTICE
            2 -> BINDING_MOBILE
            else -> throw IllegalStateException("Not support.")
        }
    }
}

/*
 * Holds the fields of a one-tap login result. ofJson reads them with opt getters, so missing keys
 * become empty strings or 0 instead of throwing. A missing status therefore counts as not
 * successful.
 */
package com.valmelor.sdk.plugin.login

import org.json.JSONObject

data class OneLoginResult(
    val errorCode: String, val status: Int, val token: String,
    val authCode: String, val processId: String
) {

    val isSuccess: Boolean
        get() = status == 200

    companion object {

        fun ofJson(json: JSONObject): OneLoginResult {
            return OneLoginResult(
                errorCode = json.optString("errorCode"),
                status = json.optInt("status"),
                token = json.optString("token"),
                authCode = json.optString("authcode"),
                processId = json.optString("process_id")
            )
        }
    }
}

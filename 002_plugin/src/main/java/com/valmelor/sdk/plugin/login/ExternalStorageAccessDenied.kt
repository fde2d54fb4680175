/*
 * Reports to the server that the host app lacks external storage read/write permission, but only
 * when the permission check fails. The request runs asynchronously, and its Retrofit callback
 * sorts each outcome into an ApiResult case.
 */
package com.valmelor.sdk.plugin.login

import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.plugin.base.PluginHostCompat
import com.valmelor.sdk.plugin.login.internal.API
import com.valmelor.sdk.util.hasRWExternalStoragePermission
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal fun reportExternalStoragePermDenied() {
    if (!hasRWExternalStoragePermission(PluginHostCompat.context)) {
        API.reportNoStoragePermission().enqueue(object : Callback<ApiResponse<Void>> {
            override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                tr.printStackTrace()
                // Retrofit reports a cancelled call through onFailure, so returning here keeps
                // cancellation from being treated as an error.
                if (call.isCanceled) {
                    return
                }

                // Timeouts get their own message, separate from other transport failures.
                val result = ApiResult.Error(
                    when (tr) {
                        is SocketTimeoutException -> "网络连接超时，请稍后重试"
                        else -> "网络连接失败，请稍后重试"
                    }
                )
            }

            override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
                if (call.isCanceled) {
                    return
                }

                // Non-2xx HTTP statuses are handled before the body is read.
                if (!resp.isSuccessful) {
                    val result = ApiResult.Error("服务器不稳定，请稍后重试")
                    return
                }

                val response = resp.body()

                if (response == null) {
                    val result = ApiResult.Error("网络连接失败，请稍后重试")
                    return
                }

                // A business code of 0 means success; any other code carries the server's message
                // and code.
                if (response.code != 0) {
                    val result = ApiResult.Error(response.message, response.code)
                    return
                }

                // A successful reply with no payload becomes Nil rather than Success.
                val result = when (val data = response.data) {
                    null -> ApiResult.Nil
                    else -> ApiResult.Success(data)
                }
            }
        })
    }
}

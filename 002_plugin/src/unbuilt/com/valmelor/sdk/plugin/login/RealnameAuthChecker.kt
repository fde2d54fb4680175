/*
 * Asks the server whether real-name authentication is required and opens RealNameAuthActivity when
 * it is. check() posts this object as a Runnable to a main-looper Handler with a 30-second delay.
 * Each call to check() posts a separate delayed run. run() then enqueues the Retrofit call, and
 * the callbacks turn each outcome into an ApiResult. The activity starts when that result is a
 * Success whose required field equals 1.
 */
package com.valmelor.sdk.plugin.login

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.plugin.base.ui.RealNameAuthActivity
import com.valmelor.sdk.plugin.login.internal.API
import com.valmelor.sdk.plugin.login.internal.RequiredRealnameAuth
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The held Context is used to start RealNameAuthActivity, so it stays referenced until the delayed
 * run and the network callback complete.
 */
class RealnameAuthChecker(private val context: Context) : Runnable {

    // Runs the real-name auth check 30 seconds later on the main thread.
    fun check() {
        Handler(Looper.getMainLooper()).postDelayed(this, 30000)
    }

    override fun run() {
        // enqueue returns at once, and on Android, Retrofit delivers the callbacks on the main
        // thread by default.
        API.checkRequiredRealnameAuth().enqueue(object : Callback<ApiResponse<RequiredRealnameAuth>> {
            override fun onFailure(call: Call<ApiResponse<RequiredRealnameAuth>>, tr: Throwable) {
                tr.printStackTrace()
                // A cancelled call stops here without building a result.
                if (call.isCanceled) {
                    return
                }
                // A SocketTimeoutException gets the timeout message, and any other failure gets
                // the generic connection message.
                val result: ApiResult<RequiredRealnameAuth> = ApiResult.Error(if (tr is SocketTimeoutException)
                    "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                if (result is ApiResult.Success && result.data.required == 1) {
                    RealNameAuthActivity.starter(context, 2, false)
                }
            }

            override fun onResponse(call: Call<ApiResponse<RequiredRealnameAuth>>, resp: Response<ApiResponse<RequiredRealnameAuth>>) {
                if (call.isCanceled) {
                    return
                }
                // Non-2xx HTTP statuses are handled here, before the body is read.
                if (!resp.isSuccessful) {
                    val result: ApiResult<RequiredRealnameAuth> = ApiResult.Error("服务器不稳定，请稍后重试")
                    if (result is ApiResult.Success && result.data.required == 1) {
                        RealNameAuthActivity.starter(context, 2, false)
                    }
                    return
                }
                val response = resp.body()
                if (response == null) {
                    val result: ApiResult<RequiredRealnameAuth> = ApiResult.Error("网络连接失败，请稍后重试")
                    if (result is ApiResult.Success && result.data.required == 1) {
                        RealNameAuthActivity.starter(context, 2, false)
                    }
                    return
                }
                // Code 0 marks API-level success; any other code keeps the server's message and
                // code in the Error.
                if (response.code != 0) {
                    val result: ApiResult<RequiredRealnameAuth> = ApiResult.Error(response.message, response.code)
                    if (result is ApiResult.Success && result.data.required == 1) {
                        RealNameAuthActivity.starter(context, 2, false)
                    }
                    return
                }
                val data = response.data
                // A zero code without data gives Nil, so nothing opens. For example, data with
                // required 1 gives a Success and opens the screen, while required 0 does nothing.
                val result: ApiResult<RequiredRealnameAuth> = if (data == null) ApiResult.Nil else ApiResult.Success(data)
                if (result is ApiResult.Success && result.data.required == 1) {
                    RealNameAuthActivity.starter(context, 2, false)
                }
            }
        })
    }
}

/*
 * Sets the shared ctx to the application instance at process start, then fires one asynchronous
 * request for the floater configuration. Only a successful response with code 0 stores the data,
 * in FloaterConfigCached and in PluginCache under "FLOATER_CONFIG". Every other outcome (a missing
 * body, a non-zero code, an HTTP error or a network failure) only logs and leaves both caches
 * unwritten.
 */
package com.valmelor.sdk.plugin.login

import android.app.Application
import com.valmelor.sdk.bean.BaseResponse
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.bean.FloaterConfig
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.util.Logger
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 悬浮窗配置获取
 */
class PluginLoginApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The same ctx is what PhoneLoginFragment uses for its toasts, so it is assigned before
        // the request is sent.
        ctx = this
        val call = PluginApi.service().getFloaterConfig()
        call.enqueue(object : Callback<BaseResponse<FloaterConfig>> {
            override fun onResponse(
                call: Call<BaseResponse<FloaterConfig>>,
                response: Response<BaseResponse<FloaterConfig>>
            ) {
                // A cancelled call is ignored before any logging.
                if (call.isCanceled) return
                if (response.isSuccessful) {
                    val res = response.body()
                    if (res == null) {
                        Logger.d("PluginLoginApplication", "获取悬浮窗配置失败")
                        return
                    } else if (res.code != 0) {
                        Logger.d("PluginLoginApplication", "获取悬浮窗配置失败")
                        return
                    }
                    val config = res.data
                    Logger.d("PluginLoginApplication", "获取悬浮窗配置成功")
                    // This is the only path that writes the cache; the older floater reads it by key.
                    FloaterConfigCached.put(config)
                    PluginCache.getInstance().put("FLOATER_CONFIG", config)
                } else {
                    Logger.d("PluginLoginApplication", "获取悬浮窗配置失败")
                }
            }

            // A timeout and any other failure log the same message, and in both cases neither
            // cache is written.
            override fun onFailure(call: Call<BaseResponse<FloaterConfig>>, t: Throwable) {
                t.printStackTrace()
                if (call.isCanceled) return

                if (t is SocketTimeoutException) {
                    Logger.d("PluginLoginApplication", "获取悬浮窗配置失败")
                } else {
                    Logger.d("PluginLoginApplication", "获取悬浮窗配置失败")
                }
            }

        })
    }
}

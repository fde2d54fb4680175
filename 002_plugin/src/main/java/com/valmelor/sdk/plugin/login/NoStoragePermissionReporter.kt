/*
 * Reports users who lack write-external-storage permission. It gets the game activity from SDK and
 * checks the permission. When the permission is missing, it sends the user id and a brand-model
 * device string to the server. Both callbacks only log, and nothing is returned to the caller.
 */
package com.valmelor.sdk.plugin.login

import android.Manifest
import com.valmelor.sdk.bean.BaseResponse
import com.valmelor.sdk.plugin.SDK
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.plugin.ext.hasPermissions
import com.valmelor.sdk.util.DeviceUtils
import com.valmelor.sdk.util.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "NoStoragePermission"

/**
 * 上报没有存储权限的用户
 */
fun reportNoStoragePermission(userId: String) {
    // Without a game activity the permission cannot be checked, so nothing is reported.
    val activity = SDK.gameActivity ?: return
    val hasStorage = activity.hasPermissions(
        permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    )
    if (!hasStorage) {
        // Brand and model are joined by a hyphen; brand "A" and model "B" give "A-B".
        val device = DeviceUtils.getBrand() + "-" + DeviceUtils.getModel()
        Logger.d(TAG, "reportNoStoragePermission: 上报没有存储权限用户")
        PluginApi.service().reportNoStoragePermission(
            userId,
            device
        ).enqueue(object : Callback<BaseResponse<Any?>?> {
            override fun onResponse(
                call: Call<BaseResponse<Any?>?>,
                resp: Response<BaseResponse<Any?>?>
            ) {
                // Logs success for any HTTP response, because the body and status are not read.
                Logger.d(TAG, "onSuccess: 上报没有存储权限用户成功！")
            }

            override fun onFailure(call: Call<BaseResponse<Any?>?>, t: Throwable) {
                Logger.d(TAG, "onFailure: 上报没有存储权限用户失败！")
            }
        })
    }
}

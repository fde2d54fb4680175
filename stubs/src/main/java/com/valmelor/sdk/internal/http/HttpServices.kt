// Stand-in for the host SDK's Retrofit factory: the account server at the `api.base.url` system property.
package com.valmelor.sdk.internal.http

import android.os.Handler
import android.os.Looper
import com.valmelor.sdk.KYInnerApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun <T> createHttpService(service: Class<T>): T {
    val client = OkHttpClient.Builder().addInterceptor { chain ->
        val user = KYInnerApi.getInstance().userInfo
        val request = chain.request().newBuilder()
        if (user?.userId != null && user.accessToken != null) {
            request.header("userid", user.userId).header("sessionid", user.accessToken)
        }
        chain.proceed(request.build())
    }.build()
    return Retrofit.Builder()
        .baseUrl(System.getProperty("api.base.url", "http://localhost:8080/"))
        .client(client)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)
}

package com.valmelor.sdk.plugin

import android.support.v4.app.Fragment
import com.valmelor.sdk.plugin.api.CallContainer
import retrofit2.Call

/**
 * Remembers every Retrofit call the fragment starts and cancels them when its view goes, since
 * the callbacks work on the view.
 */
open class BaseCallerFragment : Fragment() {

    val callContainer = CallContainer()

    fun manageCall(call: Call<*>) {
        callContainer.add(call)
    }

    fun <T> superviseCall(call: Call<T>): Call<T> {
        manageCall(call)
        return call
    }

    @JvmName("superviseReceiverCall")
    fun <T> Call<T>.superviseCall(): Call<T> {
        manageCall(this)
        return this
    }

    override fun onDestroyView() {
        callContainer.clear()
        super.onDestroyView()
    }
}

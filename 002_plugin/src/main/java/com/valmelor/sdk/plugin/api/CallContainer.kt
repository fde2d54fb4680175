/*
 * Collects calls under one lock; clear cancels each call and leaves the list empty for reuse.
 */
package com.valmelor.sdk.plugin.api

import retrofit2.Call

/**
 * Holds calls; clear() cancels them all.
 */
class CallContainer {

    private val mCalls = mutableListOf<Call<*>>()

    @Synchronized
    fun add(call: Call<*>) {
        mCalls.add(call)
    }

    @Synchronized
    fun clear() {
        mCalls.forEach { it.cancel() }
        mCalls.clear()
    }
}

package com.valmelor.sdk.plugin

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/**
 * Runs database work on one disk-I/O thread (in order), downloads on a network pool, and posts
 * results back to the main thread.
 */
object PluginExecutors {

    private fun daemon(name: String) = ThreadFactory { r -> Thread(r, name).apply { isDaemon = true } }

    private val mDiskIo = Executors.newSingleThreadExecutor(daemon("plugin-disk-io"))
    private val mNetwork = Executors.newCachedThreadPool(daemon("plugin-network"))

    fun runOnDiskIo(block: () -> Unit) {
        mDiskIo.execute(block)
    }

    fun runOnNetwork(block: () -> Unit) {
        mNetwork.execute(block)
    }

    fun runOnUiThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

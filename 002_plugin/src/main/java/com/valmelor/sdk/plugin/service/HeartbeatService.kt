/*
 * A started service driving one self-reposting Runnable on a main-thread handler: onStartCommand
 * clears any pending beat and posts it at once, each run enqueues the heartbeat call when a
 * profile is cached and schedules the next, and onDestroy removes it. Responses are ignored;
 * failures are only logged.
 */
package com.valmelor.sdk.plugin.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.api.PluginApi
import com.valmelor.sdk.util.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 心跳服务: while running, reports the logged-in user (the cached profile) to the account server
 * every 60 s, the first time at once. Started again on each login, it restarts the beat.
 */
class HeartbeatService : Service() {

    companion object {
        private const val TAG = "HeartbeatService"
        private const val INTERVAL = 60 * 1000L

        fun starter(ctx: Context) {
            ctx.startService(Intent(ctx, HeartbeatService::class.java))
        }
    }

    private val mHandler = Handler(Looper.getMainLooper())

    private val mBeat = object : Runnable {
        override fun run() {
            val user = PluginCache.getInstance().userProfile
            if (user != null) {
                PluginApi.service().heartbeat(user.userId, user.sessionId).enqueue(logFailure())
            }
            // Rescheduled even with no cached profile, so beats resume after a later login without
            // a new start.
            mHandler.postDelayed(this, INTERVAL)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Otherwise every start adds another reposting chain.
        mHandler.removeCallbacks(mBeat)
        mHandler.post(mBeat)
        // If the process is killed, the system recreates the service and calls this again,
        // restarting the beat.
        return START_STICKY
    }

    override fun onDestroy() {
        mHandler.removeCallbacks(mBeat)
        super.onDestroy()
    }

    private fun <T> logFailure() = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {}

        override fun onFailure(call: Call<T>, t: Throwable) {
            Logger.d(TAG, "heartbeat failed: $t")
        }
    }
}

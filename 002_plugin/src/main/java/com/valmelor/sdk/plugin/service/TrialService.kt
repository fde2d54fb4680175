package com.valmelor.sdk.plugin.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.SDK
import com.valmelor.sdk.plugin.login.tip.LoggedTipsActivity
import com.valmelor.sdk.util.Logger

/**
 * 试玩服务: an account without real-name authentication may play for 60 minutes; then the
 * real-name form opens and cannot be closed. For an authenticated account it stops at once.
 */
class TrialService : Service() {

    companion object {
        private const val TAG = "TrialService"
        private const val TRIAL_TIME = 60 * 60 * 1000L

        fun starter(ctx: Context) {
            ctx.startService(Intent(ctx, TrialService::class.java))
        }
    }

    private val mHandler = Handler(Looper.getMainLooper())

    /** The form opens over the game, so it needs the game activity. */
    private val mTrialOver = Runnable {
        val game = SDK.gameActivity
        if (game != null && needsAuth()) {
            Logger.d(TAG, "试玩时间已到，打开实名认证")
            val extras = Bundle().apply {
                putBoolean(LoggedTipsActivity.KEY_CLOSEABLE, false)
            }
            LoggedTipsActivity.starter(game, LoggedTipsActivity.ACTION_AUTH, extras)
        }
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mHandler.removeCallbacks(mTrialOver)
        if (needsAuth()) {
            mHandler.postDelayed(mTrialOver, TRIAL_TIME)
        } else {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        mHandler.removeCallbacks(mTrialOver)
        super.onDestroy()
    }

    /** A logged-in account that is not real-name authenticated. */
    private fun needsAuth(): Boolean {
        val user = PluginCache.getInstance().userProfile
        return user != null && !user.isAuth
    }
}

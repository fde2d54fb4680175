/*
 * Hosts one post-login tip fragment inside a card, picked by the action code given to starter.
 * starter puts the action and an optional Bundle into the Intent. onCreate reads them back and
 * takes the closeable flag from the Bundle. It then installs the matching fragment, or finishes
 * when the action is unknown. As a LoadIndicatorView it shows and removes a non-cancelable loading
 * dialog, and while the screen is not closeable it ignores the back key.
 */
package com.valmelor.sdk.plugin.login.tip

import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.WindowManager
import com.valmelor.sdk.plugin.LoadIndicatorDialog
import com.valmelor.sdk.plugin.LoadIndicatorView
import com.valmelor.sdk.plugin.ext.replaceFrag
import com.valmelor.sdk.plugin.ext.setAttrs
import com.valmelor.sdk.plugin.login.R
import com.valmelor.support.widget.CardView

class LoggedTipsActivity : FragmentActivity(), LoadIndicatorView, LoadIndicatorDialog.OnCancelListener {

    companion object {
        private const val TAG = "LoggedTipsActivity"

        const val ACTION_BIND_MOBILE = 1
        const val ACTION_AUTH = 2
        const val ACTION_NOTICE = 3
        const val ACTION_BIND_MOBILE_WITHOUT_PERM = 4

        private const val KEY_ACTION = "ACTION"
        private const val KEY_EXTRAS = "EXTRAS"

        const val KEY_NOTICE_LINK = "NOTICE_LINK"
        const val KEY_CLOSEABLE = "CLOSEABLE"

        fun starter(ctx: Context, action: Int, extras: Bundle? = null) {
            val intent = Intent(ctx, LoggedTipsActivity::class.java)
            intent.putExtra(KEY_ACTION, action)
            if (extras != null) {
                intent.putExtra(KEY_EXTRAS, extras)
            }
            ctx.startActivity(intent)
        }
    }

    /**
     * Starts as true. Only an extras Bundle carrying KEY_CLOSEABLE set to false makes the screen
     * non-closeable, and the same value is handed to the auth fragment.
     */
    private var mCloseable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.apply {
                val lp = attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                attributes = lp
            }
        }

        setContentView(R.layout.plugin_act_logged_tips)
        findViewById<CardView>(R.id.tips_card).also {
            it.setAttrs()
        }

        // A missing action reads as 0, which matches no case below, so the activity closes at
        // once.
        val action = intent.getIntExtra(KEY_ACTION, 0)
        Log.d(TAG, "onCreate: action = $action")
        val extras = intent.getParcelableExtra(KEY_EXTRAS) as Bundle?
        val noticeUrl = extras?.getString(KEY_NOTICE_LINK) ?: ""

        if (extras != null) {
            mCloseable = extras.getBoolean(KEY_CLOSEABLE, true)
        }

        val frag: Fragment? = when (action) {
            ACTION_BIND_MOBILE -> BindMobileTipFrag.newInstance()
            ACTION_AUTH -> AuthTipFrag.newInstance(mCloseable)
            ACTION_NOTICE -> NoticeTipFrag.newInstance(noticeUrl)
            ACTION_BIND_MOBILE_WITHOUT_PERM -> BindMobileWithoutPermTipFrag.newInstance()
            else -> null
        }

        if (frag == null) {
            finish()
        } else if (savedInstanceState == null) {
            replaceFrag(R.id.tips_container, frag)
        }
    }

    override fun showLoadIndicator() {
        LoadIndicatorDialog.newInstance().also {
            it.isCancelable = false
        }.show(supportFragmentManager)
    }

    override fun dismissLoadIndicator() {
        // The dialog is looked up by the tag LoadIndicatorDialog, and nothing happens when none is
        // found. commitAllowingStateLoss lets the removal go through even after the activity state
        // has been saved.
        val frag = supportFragmentManager.findFragmentByTag("LoadIndicatorDialog")
        if (frag != null) {
            supportFragmentManager
                .beginTransaction()
                .remove(frag)
                .commitAllowingStateLoss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
    }

    override fun onBackPressed() {
        if (mCloseable) {
            super.onBackPressed()
        }
    }
}

/*
 * Hosts a full-screen reminder screen whose content depends on a RemindEvent. The companion
 * starter packs the event's int value, plus an optional Bundle, into an Intent. onCreate checks
 * those extras, finishing early on any bad value, then puts the matching fragment into the
 * container. The activity also hosts the load indicator for its fragments: it shows a
 * non-cancelable LoadIndicatorDialog and later removes it by tag. Back presses and dialog cancels
 * are ignored, so neither closes the screen.
 */
package com.valmelor.sdk.plugin.login.remind

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.WindowManager
import com.valmelor.sdk.plugin.base.ktx.replaceFragment
import com.valmelor.sdk.plugin.base.ui.BaseActivity
import com.valmelor.sdk.plugin.base.ui.LoadIndicatorDialog
import com.valmelor.sdk.plugin.base.ui.LoadIndicatorView
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.util.Logger

/**
 * 提醒页容器
 */
class RemindingActivity : BaseActivity(), LoadIndicatorView,
    LoadIndicatorDialog.OnCancelListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //全屏并使状态栏透明
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
            }
        }
        setContentView(R.layout.activity_reminding)

        if (intent == null) {
            Logger.err(TAG, "intent is null.")
            finish()
            return
        }

        if (!intent.hasExtra(KEY_REMIND_EVENT)) {
            Logger.err(TAG, "$KEY_REMIND_EVENT intent's extra missing.")
            finish()
            return
        }

        // A value of zero or below, including the -1 default, finishes the activity before
        // RemindEvent.valueOf is reached.
        val remindEventNo = intent.getIntExtra(KEY_REMIND_EVENT, -1)
        if (remindEventNo <= 0) {
            Logger.err(TAG, "Wrong $KEY_REMIND_EVENT value.")
            finish()
            return
        }

        val fragment: Fragment = when (RemindEvent.valueOf(remindEventNo)) {
            RemindEvent.NOTICE -> {
                // The !! relies on starter refusing NOTICE without extras, so an Intent for NOTICE
                // built elsewhere without EXTRAS throws here.
                val extras = intent.getBundleExtra(KEY_EXTRAS)!!
                NoticeFragment.newInstance(extras)
            }
            RemindEvent.BINDING_MOBILE -> {
                BindingMobileRemindFragment
                        .newInstance()
            }
        }
        replaceFragment(
                R.id.container,
                fragment
        )
    }

    override fun showLoadIndicator() {
        val fragment = LoadIndicatorDialog.newInstance()
        // Not cancelable, so the user cannot dismiss it, and dismissLoadIndicator later finds it
        // by the tag LoadIndicatorDialog.
        fragment.isCancelable = false
        fragment.show(supportFragmentManager)
    }

    override fun dismissLoadIndicator() {
        val loadIndicatorDialog =
            supportFragmentManager.findFragmentByTag("LoadIndicatorDialog")
        if (loadIndicatorDialog != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved, where commit would throw.
            supportFragmentManager
                .beginTransaction()
                .remove(loadIndicatorDialog)
                .commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        //拦截返回键
    }

    override fun onCancel(dialog: DialogInterface) {
        //不处理
    }

    companion object {

        private const val TAG = "RemindingActivity"

        private const val KEY_REMIND_EVENT = "REMIND_EVENT"

        private const val KEY_EXTRAS = "EXTRAS"

        /**
         * NOTICE without extras throws IllegalArgumentException, because onCreate needs them for
         * that event, while BINDING_MOBILE never reads them.
         */
        fun starter(ctx: Context, remindEvent: RemindEvent, extras: Bundle? = null) {
            if (remindEvent == RemindEvent.NOTICE && extras == null) {
                throw IllegalArgumentException("extras is null")
            }

            val intent =
                Intent(ctx, RemindingActivity::class.java)
            // Stores the enum's int value, which onCreate turns back into a RemindEvent with
            // RemindEvent.valueOf.
            intent.putExtra(KEY_REMIND_EVENT, remindEvent.value)
            if (extras != null) {
                intent.putExtra(KEY_EXTRAS, extras)
            }
            ctx.startActivity(intent)
        }
    }
}

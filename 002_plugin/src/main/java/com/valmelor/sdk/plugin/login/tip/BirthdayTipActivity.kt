/*
 * Shows a birthday greeting for the cached user profile. It also records in Prefs that the
 * greeting has been shown, so LoggedTipsHelper does not start it again. onCreate fills in the
 * avatar, the name and a greeting chosen by VIP level. onStop finishes the activity, so it does
 * not stay in the back stack once it is left.
 */
package com.valmelor.sdk.plugin.login.tip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.valmelor.sdk.plugin.PluginCache
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.ext.loadImage
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.plugin.widget.CircleImageView

class BirthdayTipActivity : Activity() {

    companion object {

        fun starter(ctx: Context) {
            val intent = Intent(ctx, BirthdayTipActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From Android P on, the window may draw into the display cutout along the short edges;
        // older versions keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.apply {
                val lp = attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                attributes = lp
            }
        }
        setContentView(R.layout.plugin_act_birthday_tip)
        // The cast requires birth_image to have an AnimationDrawable background in the layout; any
        // other background throws ClassCastException here.
        findViewById<ImageView>(R.id.birth_image).also {
            (it.background as AnimationDrawable).start()
        }
        findViewById<ImageView>(R.id.birth_close).also {
            it.setOnClickListener { finish() }
        }
        // With no cached profile, the views keep their layout defaults and the shown flag is not
        // written, so the birthday tip can appear again on a later login.
        PluginCache.getInstance().userProfile?.also {
            findViewById<CircleImageView>(R.id.birth_avatar).also { iv ->
                iv.loadImage(it.avatar)
            }
            findViewById<TextView>(R.id.birth_username).also { tv ->
                tv.text = it.username
            }
            // Level 3 and above get the VIP text formatted with vipPercent and vipMoney; for
            // example, level 2 gets the plain text and level 5 gets the VIP one.
            val greeting = if (it.vipLevel.toInt() >= 3) {
                getString(R.string.plugin_fmt_birth_award_vip, it.vipPercent, it.vipMoney)
            } else {
                getString(R.string.plugin_fmt_birth_award_normal)
            }
            findViewById<TextView>(R.id.birth_greeting).also { tv ->
                tv.text = greeting
            }

            // This key keeps LoggedTipsHelper from launching this screen again.
            Prefs.put(LoggedTipsHelper.KEY_BIRTH_SHOWED, true)
        }
    }

    override fun onStop() {
        super.onStop()
        finish()
    }
}

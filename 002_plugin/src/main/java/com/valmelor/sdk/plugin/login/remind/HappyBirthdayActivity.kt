/*
 * Shows a full-screen birthday greeting with the user's avatar, name and an award message. It
 * records in Preferences that it was shown, so HappyBirthdayRemindHandling will not open it again.
 * The layout follows the host game's orientation, and the screen closes itself once it stops being
 * visible.
 */
package com.valmelor.sdk.plugin.login.remind

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.valmelor.sdk.plugin.base.PluginCache
import com.valmelor.sdk.plugin.base.PluginHostCompat
import com.valmelor.sdk.plugin.base.ktx.loadFromUrl
import com.valmelor.sdk.plugin.base.ui.BaseActivity
import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.util.Preferences

/**
 * 描述：生日祝福
 */
class HappyBirthdayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // The translucent status flag exists only from KitKat on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }

        setContentView(
            if (PluginHostCompat.gameActivityOrientation == Configuration.ORIENTATION_PORTRAIT) R.layout.activity_happy_birthday
            else R.layout.activity_happy_birthday_land
        )

        // The view's background must be an AnimationDrawable or this cast throws.
        val animImage = findViewById<ImageView>(R.id.birth_image)
        (animImage.background as AnimationDrawable).start()

        val imgAvatar = findViewById<ImageView>(R.id.birth_avatar)
        val txtUsername = findViewById<TextView>(R.id.birth_username)
        val txtGreeting = findViewById<TextView>(R.id.birth_greeting)

        val profile = PluginCache.userProfile
        imgAvatar.loadFromUrl(profile.avatar)
        txtUsername.text = profile.username
        // A VIP level of 3 or more gets the format filled with vipPercent and vipMoney; level 2,
        // for example, gets the plain message.
        val fmtGreeting = if (profile.vipLevel.toInt() >= 3) getString(
            R.string.fmt_birth_award_vip,
            profile.vipPercent,
            profile.vipMoney
        ) else getString(R.string.fmt_birth_award_normal)
        txtGreeting.text = fmtGreeting

        findViewById<View>(R.id.birth_close).setOnClickListener { finish() }
        // Set at creation, so the greeting counts as shown even if the user closes it at once.
        Preferences.putBoolean("BIRTH_SHOWED", true)
    }

    override fun onStop() {
        super.onStop()
        // Finishing in onStop means leaving the screen dismisses it rather than keeping it on the
        // back stack.
        finish()
    }

    companion object {
        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, HappyBirthdayActivity::class.java))
        }
    }
}

/*
 * A close target shown while the floater is dragged: a vertically centred layout inflated with its
 * background, whose icon's screen bounds are reported for hit testing and whose icon image is
 * swapped between an active and a normal drawable as the floater moves over or off it.
 */
package com.valmelor.sdk.plugin.floater2

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import com.valmelor.sdk.plugin.login.R
import com.valmelor.sdk.util.DensityUtils

class FloaterCloseHintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val mCloseIcon: ImageView

    init {
        gravity = Gravity.CENTER
        orientation = VERTICAL
        FloaterResources.inflate(R.layout.plugin_floater_hidden, this, true)
        setBackgroundResource(R.drawable.plugin_bg_floater_hidden)
        mCloseIcon = findViewById(R.id.hiddenImageView)
    }

    /**
     * The hit area is always a 44dp square from the icon's top-left screen corner, whatever the
     * icon's drawn size, so it only matches the icon once this view is attached and laid out.
     */
    fun getCloseLocation(): Rect {
        val location = IntArray(2)
        mCloseIcon.getLocationOnScreen(location)
        return Rect(
            location[0],
            location[1],
            location[0] + DensityUtils.dip2px(44f),
            location[1] + DensityUtils.dip2px(44f)
        )
    }

    fun setCloseActivated() {
        mCloseIcon.setImageResource(R.drawable.plugin_ic_floater_hidden_active)
    }

    fun setCloseInactivated() {
        mCloseIcon.setImageResource(R.drawable.plugin_ic_floater_hidden_normal)
    }
}

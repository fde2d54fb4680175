package com.valmelor.sdk.plugin.ext

import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.ImageView
import com.valmelor.sdk.plugin.PluginExecutors
import com.valmelor.sdk.util.DensityUtils
import com.valmelor.support.widget.CardView
import java.net.HttpURLConnection
import java.net.URL

/**
 * The standard card look: white, 3dp corners, 3dp elevation.
 */
fun CardView.setAttrs() {
    setCardBackgroundColor(Color.WHITE)
    radius = DensityUtils.dip2px(3f).toFloat()
    cardElevation = DensityUtils.dip2px(3f).toFloat()
}

/**
 * Downloads the image off the main thread and sets it. A null or empty URL, or a failed download,
 * leaves the current image (the placeholder) in place.
 */
fun ImageView.loadImage(url: String?) {
    if (url.isNullOrEmpty()) return
    PluginExecutors.runOnNetwork {
        val bitmap = try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            try {
                conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (bitmap != null) {
            PluginExecutors.runOnUiThread { setImageBitmap(bitmap) }
        }
    }
}

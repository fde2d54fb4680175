// Stand-in for the host SDK's top-level helpers: dp, the device's brand and model, MAC address, storage permission.
package com.valmelor.sdk.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build

val Int.dp: Int
    get() = DensityUtils.dip2px(this)

val brand: String
    get() = Build.BRAND

val model: String
    get() = Build.MODEL

/** Android gives apps "02:00:00:00:00:00" in place of the real address. */
@Suppress("DEPRECATION")
fun getMacAddress(context: Context): String =
    (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
        ?.connectionInfo?.macAddress ?: "02:00:00:00:00:00"

fun hasRWExternalStoragePermission(context: Context): Boolean =
    context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
        context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

/*
 * Supplies a device identifier for the login requests, resolved once and lazily. Lookup tries
 * preferences, then a hidden file on external storage, then a new random UUID. A found or new
 * value is written to preferences, so later lookups stop at the first step.
 */
package com.valmelor.sdk.plugin.login.internal

import android.content.Context
import android.os.Environment
import com.valmelor.sdk.util.Preferences
import com.valmelor.sdk.util.hasRWExternalStoragePermission
import com.valmelor.sdk.plugin.base.PluginHostCompat
import java.io.File
import java.util.UUID

private const val DIRECTORY = "XKSDK"
private const val FILENAME = ".uuid"
private const val KEY_UUID = "UUID"

/**
 * Resolved on first access, which happens when a request default needs it, so
 * PluginHostCompat.context must be usable by then.
 */
val S_UUID by lazy { getUUID(PluginHostCompat.context) }

private fun getUUID(context: Context): String {
    // 1. 使用存储在SP内部的UUID
    Preferences.getString(KEY_UUID).run {
        // An empty stored value counts as missing and falls through to the file.
        if (isNotEmpty()) return this
    }

    // 2. 从外部存储器中读取UUID
    getExternalStorageUUID(context)?.let {
        // Kept in preferences too, so the ID stays the same once the file can no longer be read.
        Preferences.putString(KEY_UUID, it)
        return it
    }

    // 3. 生成新的UUID
    return generateUUID(context)
}

private fun generateUUID(context: Context): String {
    val uuid = UUID.randomUUID().toString()
    saveUUID(context, uuid)
    Preferences.putString(KEY_UUID, uuid)
    return uuid
}

private fun getExternalStorageUUID(context: Context): String? {
    // Without read/write storage permission, the file is skipped and null is returned, so getUUID
    // generates a new UUID.
    if (!hasRWExternalStoragePermission(context)) return null

    try {
        val rootDir = Environment.getExternalStorageDirectory()
        // Creates the directory even though this path only reads.
        val dir = File(rootDir, DIRECTORY).also { if (!it.exists()) it.mkdirs() }
        val uuidFile = File(dir, FILENAME)
        if (uuidFile.exists()) {
            return uuidFile.readText()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

private fun saveUUID(context: Context, uuid: String) {
    // Without permission, the new UUID is kept only in preferences.
    if (!hasRWExternalStoragePermission(context)) return
    try {
        val rootDir = Environment.getExternalStorageDirectory()
        val dir = File(rootDir, DIRECTORY).also { if (!it.exists()) it.mkdirs() }
        val uuidFile = File(dir, FILENAME)
        uuidFile.writeText(uuid)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

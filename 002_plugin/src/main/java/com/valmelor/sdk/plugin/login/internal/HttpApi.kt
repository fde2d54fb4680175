/*
 * Lazily creates the shared HttpService client and an emulator flag: 1 on an emulator, otherwise
 * 0.
 */
package com.valmelor.sdk.plugin.login.internal

import com.valmelor.sdk.internal.http.createHttpService
import com.valmelor.sdk.plugin.base.PluginHostCompat

val API by lazy { createHttpService(HttpService::class.java) }

val emulatorState by lazy { if (PluginHostCompat.isEmulator) 1 else 0 }

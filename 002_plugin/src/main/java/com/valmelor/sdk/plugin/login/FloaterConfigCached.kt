/*
 * Holds one floater config in process memory; put replaces it, and get returns null until
 * something is put.
 */
package com.valmelor.sdk.plugin.login

import com.valmelor.sdk.plugin.bean.FloaterConfig

/*
 * 缓存悬浮窗配置
 */
object FloaterConfigCached {
    private var mConfig: FloaterConfig? = null

    fun put(config: FloaterConfig) {
        mConfig = config
    }

    fun get(): FloaterConfig? {
        return mConfig
    }
}

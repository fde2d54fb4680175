package com.valmelor.sdk.plugin.login

import android.content.Context
import com.valmelor.sdk.plugin.BaseCallerFragment

open class BaseSignFragment :BaseCallerFragment(){
    private lateinit var mSignHost: SignHost
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mSignHost is set only when the host context implements SignHost. Otherwise, reading
        // signHost throws UninitializedPropertyAccessException.
        if(context is SignHost)
            mSignHost=context
    }
    protected val signHost:SignHost
        get() :SignHost{
            return mSignHost
        }
}

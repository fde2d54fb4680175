/*
 * Captures the context as a SignHost when the fragment attaches, and exposes it to subclasses.
 */
package com.valmelor.sdk.plugin.login

import android.content.Context
import com.valmelor.sdk.plugin.BaseCallerFragment

open class BaseSignFragment : BaseCallerFragment() {

  private lateinit var mSignHost: SignHost

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is SignHost) mSignHost = context
  }

  /**
   * Reading this before onAttach, or when the context is not a SignHost, throws because the
   * lateinit field is unset.
   */
  protected val signHost: SignHost get() = mSignHost

}

package com.valmelor.sdk.plugin.login.tip

import android.support.v4.app.Fragment
import android.view.View

/** Support 28 has no Fragment.requireView(): the fragment's view, which must exist by now. */
internal fun Fragment.requireView(): View = view ?: throw IllegalStateException(
    "Fragment $this did not return a View from onCreateView() or this was called before onCreateView()."
)

/*
 * Gives the same choice as BindMobileTipFrag through its own layout: bind opens BindMobileFrag in
 * tips_container and ignore finishes the activity. Unlike that fragment, it writes no alert time
 * to Prefs.
 */
package com.valmelor.sdk.plugin.login.tip

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valmelor.sdk.plugin.ext.replaceFrag
import com.valmelor.sdk.plugin.login.R

class BindMobileWithoutPermTipFrag : Fragment() {
    companion object {
        fun newInstance(): BindMobileWithoutPermTipFrag {
            return BindMobileWithoutPermTipFrag()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.plugin_frag_bind_mobile_tip2, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the same container and target as the other tip, so both prompts lead to the same
        // binding form.
        this.view!!.findViewById<TextView>(R.id.bindMobile).setOnClickListener {
            activity!!.replaceFrag(R.id.tips_container, BindMobileFrag.newInstance())
        }
        this.view!!.findViewById<TextView>(R.id.bindIgnore).setOnClickListener {
            activity!!.finish()
        }
    }
}

/*
 * Shows the prompt that offers to bind a mobile number and records in Prefs when that prompt was
 * shown. The bind button replaces this prompt with BindMobileFrag in the host activity's
 * tips_container. The ignore button finishes the activity.
 */
package com.valmelor.sdk.plugin.login.tip

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valmelor.sdk.plugin.Prefs
import com.valmelor.sdk.plugin.ext.replaceFrag
import com.valmelor.sdk.plugin.login.R

class BindMobileTipFrag : Fragment() {
    companion object {
        fun newInstance(): BindMobileTipFrag {
            return BindMobileTipFrag()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored under LoggedTipsHelper's key as epoch milliseconds. onCreate runs again whenever
        // the fragment is recreated, so the stored value can be rewritten later than the first
        // display.
        Prefs.put(LoggedTipsHelper.KEY_LAST_BIND_MOBILE_ALERT_TIME, System.currentTimeMillis())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.plugin_frag_bind_mobile_tip, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces this prompt with the binding form in the same container instead of starting a
        // new screen.
        this.view!!.findViewById<TextView>(R.id.bindMobile).setOnClickListener {
            activity!!.replaceFrag(R.id.tips_container, BindMobileFrag.newInstance())
        }
        this.view!!.findViewById<TextView>(R.id.bindIgnore).setOnClickListener {
            activity!!.finish()
        }
    }
}

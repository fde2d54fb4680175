/*
 * Shows a full-screen confirmation dialog with a transparent background, an animated tip image and
 * two buttons. Callers create it with newInstance, may register an OnHideListener, then call show
 * with a FragmentManager. Cancel only dismisses, while OK notifies the listener before dismissing.
 */
package com.valmelor.sdk.plugin.floater

import android.app.DialogFragment
import android.app.FragmentManager
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.login.R

class FloaterHideTipDialog : DialogFragment() {
    interface OnHideListener {
        fun onHide()
    }

    /**
     * Null until setOnHideListener is called; while null, OK only dismisses.
     */
    private var listener: OnHideListener? = null

    fun setOnHideListener(listener: OnHideListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val metrics = ctx.resources.displayMetrics
            // Set once the dialog's window exists, using ctx's display metrics in pixels so the
            // layout spans the whole screen.
            setLayout(metrics.widthPixels, metrics.heightPixels)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FloaterResources.inflate(R.layout.plugin_floater_hide_tip,container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = view.findViewById<ImageView>(R.id.hiddenTipImage)
        // The cast throws if the image's drawable is not an AnimationDrawable.
        val anim = image.drawable as AnimationDrawable
        anim.start()
        view.findViewById<Button>(R.id.hiddenCancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.hiddenOk).setOnClickListener {
            // The listener runs before dismiss is called.
            listener?.onHide()
            dismiss()
        }
    }

    fun show(fm: FragmentManager) {
        // No tag is given, so this fragment cannot be found by tag later.
        super.show(fm, null)
    }

    companion object {
        fun newInstance() = FloaterHideTipDialog()
    }
}

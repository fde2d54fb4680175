package com.valmelor.sdk.plugin.widget

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the activity's visible height as the soft keyboard opens and closes, and reports the new
 * visible height to onShown or onHidden.
 */
class KeyBoard private constructor(
    private val decorView: View,
    private val onShown: KeyboardListener,
    private val onHidden: KeyboardListener
) : ViewTreeObserver.OnGlobalLayoutListener {

    interface KeyboardListener {
        fun onHeightChanged(height: Int)
    }

    companion object {
        fun bind(activity: Activity, onShown: KeyboardListener, onHidden: KeyboardListener): KeyBoard {
            val keyBoard = KeyBoard(activity.window.decorView, onShown, onHidden)
            keyBoard.decorView.viewTreeObserver.addOnGlobalLayoutListener(keyBoard)
            return keyBoard
        }
    }

    private val mFrame = Rect()
    private var mLastHeight = 0

    override fun onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(mFrame)
        val height = mFrame.height()
        val previous = mLastHeight
        mLastHeight = height
        // The first layout only records the height.
        if (previous == 0 || height == previous) return
        // More than a quarter of the window covered: the keyboard is up.
        val rootHeight = decorView.rootView.height
        if (rootHeight - height > rootHeight / 4) {
            onShown.onHeightChanged(height)
        } else {
            onHidden.onHeightChanged(height)
        }
    }

    fun unbind() {
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}

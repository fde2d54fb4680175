/*
 * A single-WebView screen that loads the URL given in its extra, with JavaScript enabled, and
 * destroys the WebView when the activity is destroyed.
 */
package com.valmelor.sdk.plugin.base.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * An in-app web page (agreement, privacy and notice links).
 */
class H5PageActivity : BaseActivity() {

    private lateinit var mWebView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWebView = WebView(this)
        setContentView(mWebView)
        mWebView.settings.javaScriptEnabled = true
        // Links open in this page, not in a browser.
        mWebView.webViewClient = WebViewClient()
        // Without the extra nothing is loaded and the page stays blank.
        intent.getStringExtra(KEY_URL)?.let { mWebView.loadUrl(it) }
    }

    override fun onDestroy() {
        // Destroying the WebView before super.onDestroy releases its resources together with the
        // activity.
        mWebView.destroy()
        super.onDestroy()
    }

    companion object {
        private const val KEY_URL = "URL"

        fun starter(context: Context, url: String) {
            val intent = Intent(context, H5PageActivity::class.java).putExtra(KEY_URL, url)
            // A non-activity context has no task to start into, so NEW_TASK is added; started from
            // an activity, the page joins that activity's task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

/*
 * Shows a notice web page in a fragment, with a close button and a loading progress bar.
 * newInstance stores the notice URL in the arguments. onViewCreated wires the close button and
 * configures the WebView, and onActivityCreated then loads the stored URL, so the settings are in
 * place before the first load. The resume and pause callbacks drive the WebView's own lifecycle,
 * and any link the page follows is handed to a separate browser activity while the host activity
 * finishes.
 */
package com.valmelor.sdk.plugin.login.tip

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import com.valmelor.sdk.plugin.ctx
import com.valmelor.sdk.plugin.login.R

class NoticeTipFrag : Fragment() {

    companion object {

        private const val KEY_LINK = "LINK"

        /**
         * The URL travels in the arguments bundle rather than a field, so it is still there when
         * the system recreates the fragment.
         */
        fun newInstance(noticeUrl: String): NoticeTipFrag {
            return NoticeTipFrag().apply {
                arguments = Bundle().apply {
                    putString(KEY_LINK, noticeUrl)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.plugin_frag_notice_tip, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.login_close).setOnClickListener {
            // Closing finishes the whole host activity, not just this fragment.
            activity!!.finish()
        }
        setupWebView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no URL argument nothing is loaded and the WebView stays blank.
        val url = arguments?.getString(KEY_LINK)
        if (url != null) {
            requireView().findViewById<WebView>(R.id.notice_web).loadUrl(url)
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WebView>(R.id.notice_web)?.onResume()
        // Reloading on each resume, including the first one just after the initial load, refetches
        // the notice whenever the screen returns.
        requireView().findViewById<WebView>(R.id.notice_web).reload()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<WebView>(R.id.notice_web)?.onPause()
        // Cancels any load still in progress while the screen is not visible.
        requireView().findViewById<WebView>(R.id.notice_web)?.stopLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Any exception during teardown is printed and swallowed, so destroying the view
            // carries on.
            requireView().findViewById<WebView>(R.id.notice_web)?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView = requireView().findViewById<WebView>(R.id.notice_web)
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.domStorageEnabled = true
        // Wide viewport plus overview mode scales the page to the screen width, and zoom is turned
        // off below.
        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true
        webSetting.builtInZoomControls = false
        webSetting.setAppCacheEnabled(false)
        webSetting.setSupportZoom(false)
        webSetting.defaultTextEncodingName = "UTF-8"
        // Together with the disabled app cache, every load and reload fetches the page from the
        // network.
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        requireView().findViewById<WebView>(R.id.notice_web).webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    if (requireView().findViewById<ProgressBar>(R.id.login_progress) != null) {
                        requireView().findViewById<ProgressBar>(R.id.login_progress).visibility =
                            View.VISIBLE
                        requireView().findViewById<ProgressBar>(R.id.login_progress).progress =
                            newProgress
                        // For example, progress 40 shows the bar at 40, and reaching 100 hides it.
                        if (newProgress >= 100) {
                            requireView().findViewById<ProgressBar>(R.id.login_progress).visibility =
                                View.GONE
                        }
                    }
                }
            }
        requireView().findViewById<WebView>(R.id.notice_web).webViewClient = object : WebViewClient() {

            // Any navigation from the notice opens in the plugin browser and closes this screen.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val intent = Intent()
                // The target URL is passed under the "data" extra. FLAG_ACTIVITY_NEW_TASK lets the
                // start work when ctx is not an Activity.
                intent.putExtra("data", url)
                intent.setClassName(ctx, "com.valmelor.sdk.plugin.web.WebBrowseAct")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ctx.startActivity(intent)
                activity!!.finish()
                // Returning true keeps the WebView from loading the URL itself.
                return true
            }
        }
    }
}

/*
 * Shows a notice web page inside RemindingActivity. The WebView is built in code and configured in
 * onViewCreated. It gets its URL in onActivityCreated, which runs later, so settings and clients
 * are in place before loading. Any navigation the page starts is handed to H5PageActivity and
 * closes the reminder screen. The WebView follows the fragment's resume and pause and is destroyed
 * with the view.
 */
package com.valmelor.sdk.plugin.login.remind

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.valmelor.sdk.plugin.base.Colors
import com.valmelor.sdk.plugin.base.PluginHostCompat
import com.valmelor.sdk.plugin.base.cardview.CardView
import com.valmelor.sdk.plugin.base.ktx.requireActivity
import com.valmelor.sdk.plugin.base.ktx.requireContext
import com.valmelor.sdk.plugin.base.ui.H5PageActivity
import com.valmelor.sdk.plugin.login.R

/**
 * 描述：通告
 */
class NoticeFragment : Fragment() {

    /**
     * Both are lateinit: set in onCreateView and onViewCreated, and used by callbacks only after
     * that.
     */
    private lateinit var mWebView: WebView
    private lateinit var mProgressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_notice, container, false)
        val webViewContainer = root.findViewById<FrameLayout>(R.id.web_view_container)
        // Built with the host's context rather than the inflater's, and added to the placeholder
        // container by hand.
        mWebView = WebView(PluginHostCompat.context).also { webViewContainer.addView(it) }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProgressBar = view.findViewById(R.id.abc_progress)
        view.findViewById<View>(R.id.abc_close).setOnClickListener { requireActivity().finish() }

        setupWebSettings()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast throws if any other activity hosts this fragment.
        val activity = activity as RemindingActivity
        activity.findViewById<CardView>(R.id.reminding_cardview)
            .setCardBackgroundColor(Colors.PRIMARY)

        // Nothing loads when the argument is absent, though newInstance already rejects that case.
        arguments.getString(KEY_LINK)?.let {
            mWebView.loadUrl(it)
        }
    }

    override fun onResume() {
        super.onResume()
        mWebView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mWebView.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            mWebView.let {
                it.stopLoading()
                it.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupWebSettings() {
        mWebView.settings.apply {
            javaScriptEnabled = true // 设置使用够执行JS脚本
            javaScriptCanOpenWindowsAutomatically = true // 允许JS自动打开窗口
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true // 使用宽视口
            builtInZoomControls = false // 不显示缩放控件
            setAppCacheEnabled(true)
            setSupportZoom(false) // 不支持缩放
            defaultTextEncodingName = "UTF-8" // 设置编码格式
            // Fetches the page from the network each time rather than from cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        mWebView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mProgressBar.visibility = View.VISIBLE
                mProgressBar.progress = newProgress
                // The bar is shown on every progress update and hidden once loading reaches 100.
                if (newProgress >= 100) {
                    mProgressBar.visibility = View.GONE
                }
            }
        }

        mWebView.webViewClient = object : WebViewClient() {

            // Returning true stops the WebView from loading the link itself; the link opens in
            // H5PageActivity instead.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                H5PageActivity.starter(requireContext(), url)
                requireActivity().finish()
                return true
            }
        }
    }

    companion object {
        /**
         * Same key that NoticeRemindHandling writes into the extras.
         */
        private const val KEY_LINK = "LINK"

        /**
         * Copies only the LINK value from extras into new arguments, throwing
         * IllegalArgumentException when it is missing or null.
         */
        fun newInstance(extras: Bundle): NoticeFragment {
            val url = extras.getString(KEY_LINK) ?: throw IllegalArgumentException("Missing LINK extra.")
            return NoticeFragment().also { fragment ->
                fragment.arguments = Bundle().also { it.putString(KEY_LINK, url) }
            }
        }
    }
}

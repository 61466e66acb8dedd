/*
 * Shows an FAQ HTML page bundled in the app's assets inside a WebView, with a progress bar that
 * tracks page loading. The WebViewClient keeps followed links inside this WebView and writes each
 * requested URL into rootUrl, and onViewCreated loads whatever rootUrl holds at that moment. The
 * companion initWebView applies the WebView settings and attaches both clients; it runs before the
 * first loadUrl so that load already reports progress and goes through the link handling.
 */
package com.telnevia.gimbalCamera.ui.fragment

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.telnevia.gimbalCamera.R

class FAQFragment : Fragment() {

    /**
     * Starts at the asset page, but the clients overwrite it on navigation, so a view recreated
     * within the same fragment instance opens the last requested page instead. A null URL in the
     * string callback sets it to an empty string.
     */
    private var rootUrl = "file:///android_asset/smfaq/faq.html"

    private val webViewClient = object : WebViewClient() {
        // Loads the link in this same WebView and returns true, so the link is not handed to
        // another app.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            rootUrl = url ?: ""
            view?.loadUrl(rootUrl)
            return true
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // The URL is recorded only on API 24 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rootUrl = request?.url.toString()
            }
            // This calls the base WebViewClient's string overload, not the override above, so this
            // request is neither recorded nor reloaded a second time by that code.
            return super.shouldOverrideUrlLoading(view, request?.url.toString())
        }
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the bar becomes INVISIBLE, which keeps its layout space. Below 100 it is
            // shown and its progress set, so a load at 40 shows a bar at 40.
            if (newProgress >= 100) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.getString("title")
        // Both clients are attached before loadUrl so the first load goes through them.
        initWebView(requireView().findViewById(R.id.webView), webViewClient, webChromeClient)
        requireView().findViewById<WebView>(R.id.webView).loadUrl(rootUrl)
    }


    override fun onDestroy() {
        // The null-checked calls do nothing when the fragment holds no view.
        view?.findViewById<WebView>(R.id.webView)?.destroy()
        super.onDestroy()
    }


    companion object {
        @SuppressLint("SetJavaScriptEnabled")
        fun initWebView(
            webView: WebView,
            webViewClient: WebViewClient,
            webChromeClient: WebChromeClient
        ) {
            webView.settings.apply {
                javaScriptEnabled = true
                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                setSupportZoom(true)
                useWideViewPort = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                builtInZoomControls = true
                displayZoomControls = false
                javaScriptCanOpenWindowsAutomatically = true
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                setSupportMultipleWindows(true)
            }
            webView.webChromeClient = webChromeClient
            webView.webViewClient = webViewClient
        }

    }
}

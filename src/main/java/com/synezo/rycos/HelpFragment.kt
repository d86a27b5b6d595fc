package com.synezo.rycos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment

/**
 * Help destination: the vendor's web page (setting help.url, default the company website) in a
 * WebView, with the loading bar shown until the page is in.
 */
class HelpFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_help, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showWebPage(view, AppSettings.get("help.url", getString(R.string.company_website)))
    }
}

/**
 * Loads [url] into the layout's webView; links open inside it, and progressBar follows the load
 * and hides at 100 %. Shared by the help and demo destinations, whose layouts are alike.
 */
internal fun showWebPage(root: View, url: String) {
    val progressBar = root.findViewById<ProgressBar>(R.id.progressBar)
    val webView = root.findViewById<WebView>(R.id.webView)
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    webView.webViewClient = WebViewClient()
    webView.webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            progressBar.progress = newProgress
            progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
        }
    }
    webView.loadUrl(url)
}

/*
 * Shows a web page in a WebView, loading the URL that the companion's start puts in the "url"
 * extra. initViews sets up the WebView, then gives it a chrome client that drives the progress bar
 * and title bar, and a client that keeps http links inside the view. Both the system back key and
 * the on-screen back button step back through WebView history before closing the activity.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norretix.seatodriver.R
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    // Lazy, so the extra is read on first use in initViews, once the activity has its intent.
    private val mUrl by lazy { intent.getStringExtra("url") }
    private val titleMap = mutableMapOf<String, String>()
    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initViews() {
        mWvDisplay.settings.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
        }
        mWvDisplay.apply {
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // At 100 the bar becomes INVISIBLE rather than GONE, so it keeps its space and
                    // the page below does not shift.
                    if (newProgress == 100) {
                        mPbProgress.visibility = View.INVISIBLE
                    } else {
                        mPbProgress.visibility = View.VISIBLE
                        mPbProgress.progress = newProgress
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    val key = view?.url?.replace("\\\\#(.*)?", "")
                    val value = title.takeIf { it != null && !it.isBlank() && !it.startsWith("http") }
                            ?: ""
                    key?.run {
                        titleMap[key] = value
                    }
                    mTvTitle.text = if (value.isBlank()) getString(R.string.app_name) else value
                }
            }
            webViewClient = UrlOverrideClient()
        }
        mWvDisplay.loadUrl(mUrl)
    }

    fun goBackOrFinish() {
        if (mWvDisplay.canGoBack()) mWvDisplay.goBack() else finish()
    }

    // Takes a View only so it has the shape of a click handler; the argument is ignored.
    fun onBackClick(v: View) = goBackOrFinish()

    override fun onBackPressed() = goBackOrFinish()

    private class UrlOverrideClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A request with no URL returns false, leaving the WebView to handle it.
            val url = request?.url?.toString() ?: return false
            val validPrefix = url.startsWith("http") || url.startsWith("https")
            if (validPrefix) view?.loadUrl(url)
            // For http(s) URLs the view loads the page itself and true is returned; any other
            // scheme returns false and goes to the WebView's default handling.
            return validPrefix
        }
    }

    companion object WebLauncher {
        fun start(activity: AppCompatActivity, url: String) {
            activity.startActivity(Intent(activity, WebActivity::class.java).putExtra("url", url))
        }
    }
}

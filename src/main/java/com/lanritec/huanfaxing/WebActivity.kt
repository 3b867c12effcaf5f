/*
 * Shows a web page under a title bar. start packs a title and a URL into a Bundle, and setData
 * reads those same two extras back to set the title, turn on JavaScript and load the URL. The back
 * key first walks the WebView's own page history before it leaves the screen, and onDestroy
 * releases the WebView before the activity is torn down.
 */
package com.lanritec.huanfaxing

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar

/**
 * 网页（协议、隐私政策）
 */
class WebActivity : BaseActivity() {
    /**
     * Assigned only in setData. onBackPressed and onDestroy read it, so they need setData to have
     * run first; otherwise the lateinit access throws.
     */
    private lateinit var mWebView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initImmersionBar(R.id.tb_web)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun setData() {
        findViewById<TitleBar>(R.id.tb_web).setTitle(intent.getStringExtra("title") ?: "")
        mWebView = findViewById(R.id.wv_web)
        mWebView.settings.javaScriptEnabled = true
        // Links open inside this WebView instead of an outside browser.
        mWebView.webViewClient = WebViewClient()
        mWebView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun setListener() {
        findViewById<TitleBar>(R.id.tb_web).setOnTitleBarListener(this)
    }

    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        mWebView.destroy()
        super.onDestroy()
    }

    companion object {
        fun start(activity: BaseActivity, title: String, url: String) {
            val bundle = Bundle()
            // These keys must match the extras that setData reads, or the screen shows an empty
            // title and URL.
            bundle.putString("title", title)
            bundle.putString("url", url)
            activity.openActivity(WebActivity::class.java, bundle)
        }
    }
}

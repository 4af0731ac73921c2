/*
 * Shows a full-screen web page for one request and sends its page events to the listener that
 * WebViewCenter stored under the request index passed in the intent. onCreate reads that index
 * first, then sets up the WebView and loads the url. If there is no url or setup fails, it returns
 * RESULT_OK, reports the page closed and finishes. On success a countdown runs, and when it ends
 * the close button is shown and wired to the same close steps. The back key is ignored.
 */
package com.jalterel.mobiad.activity.webview

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button

import com.jalterel.mobiad.R
import com.jalterel.mobiad.activity.reward.CountDownView
import com.jalterel.mobiad.activity.webview.js.AllJsObjects
import com.jalterel.mobiad.activity.webview.listener.IWebViewListener

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 自定义 webview
 */
class MobiAdWebView : Activity() {

    /**
     * 请求唯一键
     */
    private var requestIndex = 0

    /**
     * 获取对应的监听器
     */
    private val listener: IWebViewListener?
        get() = WebViewCenter.getListener(requestIndex)

    /**
     * The page and its close button are only set up when a url is present and the WebView was
     * found and loaded; otherwise the activity returns RESULT_OK, tells its listener it closed and
     * closes at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view)
        // This must run before openUrl, because both the listener getter and the client built in
        // openUrl look the listener up by requestIndex.
        parseIntentInput()

        val url = intent.getStringExtra("url")
        if (url == null || !openUrl(url)) {
            setResult(RESULT_OK, intent)
            listener?.onPageClosed()
            finish()
        } else {
            initCloseButton()
        }
    }

    /**
     * 解析 入参
     */
    private fun parseIntentInput() {
        // A missing extra or null intent both give 0, an index WebViewCenter never issues because
        // its counter pre-increments from 0, so listener then resolves to null.
        requestIndex = intent?.getIntExtra("requestIndex", 0) ?: 0
    }

    /**
     * 初始化关闭按钮
     */
    private fun initCloseButton() {
        val countDownView = findViewById<CountDownView>(R.id.count_down)
        if (countDownView != null) {
            countDownView.setCountdownTime(DEFAULT_COUNT_DOWN_DURATION)
            countDownView.setCountDownListener {
                // MainScope dispatches on the main thread, so the visibility change and
                // onCountdownFinish run there whatever thread the countdown callback fires on.
                MainScope().launch {
                    countDownView.visibility = View.INVISIBLE
                    onCountdownFinish()
                }
            }
            countDownView.startCountDown()
        }
    }

    /**
     * 倒计时结束
     */
    internal fun onCountdownFinish() {
        val closeBtn = findViewById<Button>(R.id.view_close)
        if (closeBtn != null) {
            closeBtn.visibility = View.VISIBLE
            closeBtn.setOnClickListener {
                // WebViewCenter stores a group for this index that contains a
                // RemoveCacheWebViewListener, whose onPageClosed drops the stored entry, so later
                // listener lookups for this index return null.
                setResult(RESULT_OK, intent)
                listener?.onPageClosed()
                finish()
            }
        }
    }

    /**
     * 打开url
     */
    private fun openUrl(url: String): Boolean {
        return try {
            val webView = findViewById<WebView>(R.id.web_view)
            if (webView != null) {
                // Settings, client and the JavaScript objects chosen from the url's query
                // parameters are all attached before loadUrl, so they are in place when the first
                // page loads.
                WebViewSettingInitializer.initializeSettings(this, webView.settings)
                webView.webViewClient = MobiAdWebViewClient(this, listener)
                AllJsObjects.inflateObjectsByQueryParams(url, this, webView)
                webView.loadUrl(url)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            // Any exception during setup is logged and turned into false, which sends onCreate
            // down the close-and-finish path.
            Log.e(TAG, "openUrl: url=>[$url]", e)
            false
        }
    }

    /**
     * 窗口获得焦点时设置全屏
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val decorView = window.decorView
            // These flags hide the status and navigation bars and lay the content out as if they
            // were absent; they are reapplied each time the window regains focus.
            val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            decorView.systemUiVisibility = uiOptions
        }
    }

    /**
     * Not calling super leaves the back key with no effect.
     */
    override fun onBackPressed() {
        // 禁止返回键
    }

    companion object {

        private val TAG = MobiAdWebView::class.java.simpleName

        /**
         * 默认倒计时时长 13 秒
         */
        private const val DEFAULT_COUNT_DOWN_DURATION = 13
    }


}

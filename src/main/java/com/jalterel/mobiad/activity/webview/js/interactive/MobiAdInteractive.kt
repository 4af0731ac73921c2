/*
 * Exposes the JavaScript object mobiadClient, whose openWindow hands a URL to a UrlActionManager
 * holding the four actions registered in init; OpenWebViewAction receives this instance.
 * initialize must run first to store the activity and WebView, and until then openWindow only logs
 * an error. Calls back into the page go through invokeJavascript, which evaluates
 * window.mobiadServer.<function> on the main thread.
 */
package com.jalterel.mobiad.activity.webview.js.interactive

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.jalterel.mobiad.activity.webview.action.DownloadApkAction
import com.jalterel.mobiad.activity.webview.action.MarketAction
import com.jalterel.mobiad.activity.webview.action.OpenWebViewAction
import com.jalterel.mobiad.activity.webview.action.ThirdPartAppAction
import com.jalterel.mobiad.activity.webview.action.UrlActionManager
import com.jalterel.mobiad.activity.webview.js.IJavascriptInvokable
import com.jalterel.mobiad.activity.webview.js.IWebViewJsObject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

open class MobiAdInteractive : IWebViewJsObject, IJavascriptInvokable {

    // members
    private var activity: Activity? = null
    private var webView: WebView? = null
    private var urlActions: UrlActionManager

    // region life cycle
    init {
        urlActions = UrlActionManager().apply {
            appendAction(DownloadApkAction())
            appendAction(MarketAction())
            appendAction(OpenWebViewAction(this@MobiAdInteractive))
            appendAction(ThirdPartAppAction())
        }
    }
    // endregion

    // region override method
    override val jsObjectName: String
        get() = JSB_CLIENT_NAME

    override val jsObject: Any?
        get() = this

    override fun initialize(activity: Activity, webView: WebView): Boolean {
        this.activity = activity
        this.webView = webView
        return true
    }

    override fun invokeJavascript(function: String) {
        // Callers may be on other threads, such as the thread that runs @JavascriptInterface
        // methods, so evaluation is launched in MainScope, where WebView calls belong. For
        // example, onWindowLoaded('cb') runs window.mobiadServer.onWindowLoaded('cb').
        MainScope().launch {
            webView?.evaluateJavascript("window.$JSB_SERVER_NAME.$function", null)
        }
    }
    // endregion

    // region js call
    @JavascriptInterface
    fun openWindow(url: String, callbackName: String) {
        try {
            Log.d(TAG, "openWindow: url=>[$url]")
            activity?.let {
                // The actions receive callbackName under the key "callbackName". A false result is
                // only logged, and nothing is reported back to the page.
                if (!urlActions.overrideUrl(url, it, webView, mapOf("callbackName" to callbackName))) {
                    Log.e(TAG, "openWindow: fail! url=>[$url]")
                }
            } ?: let {
                Log.e(TAG, "openWindow: invalid activity instance!")
                return
            }
        } catch (ex: Exception) {
            // Exceptions from the actions are caught and logged here rather than propagating to
            // the JavaScript caller.
            Log.e(TAG, "openWindow: error! url=>[$url]", ex)
        }
    }
    // endregion

    // Class Method
    companion object {
        private val TAG = MobiAdInteractive::class.java.simpleName
        /**
         * This is the name the page sees this object under; callbacks target a page object at
         * window.mobiadServer.
         */
        private const val JSB_CLIENT_NAME = "mobiadClient"
        private const val JSB_SERVER_NAME = "mobiadServer"
    }

}

/*
 * Reuses UrlAction's matching of http, https, ftp and file URLs, but opens the URL through
 * WebViewCenter instead of the current view. It attaches a listener tied to a JavaScript callback
 * name when extraOptions supplies one.
 */
package com.jalterel.mobiad.activity.webview.action

import android.app.Activity
import android.util.Log
import android.webkit.WebView
import com.jalterel.mobiad.activity.webview.WebViewCenter
import com.jalterel.mobiad.activity.webview.js.IJavascriptInvokable
import com.jalterel.mobiad.activity.webview.js.interactive.MobiAdInteractiveListener

class OpenWebViewAction(private val jsInvokable: IJavascriptInvokable) : UrlAction() {

    companion object {
        private val TAG: String = OpenWebViewAction::class.java.simpleName
    }

    override fun loadingUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>?): Boolean {
        var listener: MobiAdInteractiveListener? = null
        // If the value is present but is not a String, the cast throws; AbstractUrlAction then
        // logs it and returns false.
        val callbackName = extraOptions?.get("callbackName") as String?
        if (callbackName.isNullOrEmpty()) {
            Log.w(TAG, "loadingUrl: no callbackName received, invoke webview without listener!")
        }
        if (!callbackName.isNullOrEmpty()) {
            listener = MobiAdInteractiveListener(jsInvokable, callbackName)
        }
        WebViewCenter.openWebView(activity, url, listener)
        // Always true, so onLoadingUrl runs after every open.
        return true
    }
}

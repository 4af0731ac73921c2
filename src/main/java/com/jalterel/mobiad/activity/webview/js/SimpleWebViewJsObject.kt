/*
 * Wraps a given object and name as an IWebViewJsObject. initialize only stores the activity and
 * WebView in public properties and always reports success.
 */
package com.jalterel.mobiad.activity.webview.js

import android.app.Activity
import android.webkit.WebView

class SimpleWebViewJsObject(override val jsObjectName: String, override val jsObject: Any) : IWebViewJsObject {

    // members
    var activity: Activity? = null
    var webView: WebView? = null

    override fun initialize(activity: Activity, webView: WebView): Boolean {
        this.activity = activity
        this.webView = webView
        return true
    }

}

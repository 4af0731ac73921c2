/*
 * Forwards page-finished, page-closed and leave-app events to the page script as onWindowLoaded,
 * onWindowClosed and onLeaveApp calls. Each call passes the callbackName given at construction, in
 * single quotes.
 */
package com.jalterel.mobiad.activity.webview.js.interactive

import com.jalterel.mobiad.activity.webview.js.IJavascriptInvokable
import com.jalterel.mobiad.activity.webview.listener.IWebViewListener

class MobiAdInteractiveListener(private val jsInvokable: IJavascriptInvokable, private val callbackName: String) : IWebViewListener {

    override fun onPageFinish() {
        jsInvokable.invokeJavascript("onWindowLoaded('$callbackName')")
    }

    override fun onPageClosed() {
        jsInvokable.invokeJavascript("onWindowClosed('$callbackName')")
    }

    override fun onLeaveApp() {
        jsInvokable.invokeJavascript("onLeaveApp('$callbackName')")
    }

}

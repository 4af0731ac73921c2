/*
 * Claims URLs with the http, https, ftp or file scheme and loads them in the given WebView.
 * loadingUrl is the overridable step, and onLoadingUrl runs only after it reports success.
 */
package com.jalterel.mobiad.activity.webview.action

import android.app.Activity
import android.webkit.WebView

open class UrlAction : AbstractUrlAction() {

    private val protocols = listOf<String>("http", "https", "ftp", "file")

    override fun isTargetUrl(url: String): Boolean {
        return protocols.any { url.startsWith("$it://") }
    }

    override fun doOverrideUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>?): Boolean {
        if (loadingUrl(url, activity, view, extraOptions)) onLoadingUrl(url)
        return true
    }

    protected open fun loadingUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>?): Boolean {
        return view?.let {
            it.loadUrl(url)
            true
        } ?: false
    }

    protected open fun onLoadingUrl(url: String) {}
}

/*
 * Singleton registry that registers the MobiAdInteractive factory under "mobiad.hdh5" when first
 * used. It exposes the objects named in a page URL's jsobj query parameter.
 */
package com.jalterel.mobiad.activity.webview.js

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import com.jalterel.mobiad.activity.webview.js.interactive.MobiAdInteractive

object AllJsObjects: AbstractJsObjects() {

    private val TAG = AllJsObjects::class.java.simpleName

    // region life cycle
    init {
        this.appendJsObject("mobiad.hdh5") { MobiAdInteractive() }
    }

    fun inflateObjectsByQueryParams(url: String, activity: Activity, webView: WebView) {
        val objectNames = parseInflateObjectNamesFromUrl(url)
        // A URL without jsobj, or one whose query can't be read, yields an empty string and
        // nothing is added; for example, ?jsobj=mobiad.hdh5 adds one interface.
        if (objectNames.isNotEmpty()) {
            this.inflateObjects(activity, webView, objectNames)
        }
    }

    /**
     * 从url里获取jsObj参数值#inflateObject#inflateObjects
     */
    private fun parseInflateObjectNamesFromUrl(url: String) : String{
        var jsBridge = ""
        try {
            jsBridge = Uri.parse(url).getQueryParameter("jsobj") ?: ""
        } catch (ex: Exception) {
            Log.e(TAG, "parseInflateObjectNamesFromUrl: url=>[$url]", ex)
        }
        return jsBridge
    }
    // endregion

}

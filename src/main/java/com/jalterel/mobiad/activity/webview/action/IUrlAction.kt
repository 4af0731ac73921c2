/*
 * Contract for one URL handler: shouldOverrideUrl decides whether it applies, and overrideUrl then
 * does the handling.
 */
package com.jalterel.mobiad.activity.webview.action

import android.app.Activity
import android.webkit.WebView

interface IUrlAction {
    fun shouldOverrideUrl(url: String): Boolean
    fun overrideUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>?): Boolean
}

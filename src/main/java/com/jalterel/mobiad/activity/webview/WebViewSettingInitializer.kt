package com.jalterel.mobiad.activity.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebSettings

/**
 * Settings of the landing page's WebView: JavaScript (for the JS bridge) and DOM storage on.
 */
object WebViewSettingInitializer {
    /**
     * JavaScript is meant to be on for the JS bridge, so the lint warning is suppressed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun initializeSettings(activity: Activity, settings: WebSettings) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}

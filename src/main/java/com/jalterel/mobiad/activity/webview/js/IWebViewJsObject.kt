package com.jalterel.mobiad.activity.webview.js

import android.app.Activity
import android.webkit.WebView

/**
 * Contract for an object a WebView exposes to JavaScript. After initialize returns true, jsObject
 * is added under jsObjectName, but only when the name is non-empty and the instance is non-null.
 */
interface IWebViewJsObject {
    /**
     * 返回JS对象名称
     */
    val jsObjectName: String

    /**
     * 返回JS对象实例(需要注意跨线程JSB对象的注意事项)
     */
    val jsObject: Any?

    /**
     * 初始化对象(将WebView创建完成后回调)
     * @return 是否初始化成功
     */
    fun initialize(activity: Activity, webView: WebView): Boolean

}

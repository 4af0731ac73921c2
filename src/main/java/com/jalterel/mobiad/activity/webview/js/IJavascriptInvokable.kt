package com.jalterel.mobiad.activity.webview.js

/**
 * Lets native code call back into page script. function is a call expression such as
 * onLeaveApp('x').
 */
interface IJavascriptInvokable {

    /**
     * 通知JS方法
     * @param function WebView里内容的JS方法调用
     */
    fun invokeJavascript(function: String)

}

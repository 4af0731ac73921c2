/*
 * Reports the first finished page load to the listener and hands each navigation url to a
 * UrlActionManager filled with four actions. The download, market and third-party app actions call
 * onLeaveApp when they fire, while the plain UrlAction has no hook and reports nothing. The
 * manager's result, given the url, activity and view, decides whether the WebView loads the url
 * itself.
 */
package com.jalterel.mobiad.activity.webview

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jalterel.mobiad.activity.webview.action.DownloadApkAction
import com.jalterel.mobiad.activity.webview.action.MarketAction
import com.jalterel.mobiad.activity.webview.action.ThirdPartAppAction
import com.jalterel.mobiad.activity.webview.action.UrlAction
import com.jalterel.mobiad.activity.webview.action.UrlActionManager
import com.jalterel.mobiad.activity.webview.listener.IWebViewListener

/**
 * listener may be null, and every call on it uses a safe call, so a null listener just silences
 * the events.
 */
open class MobiAdWebViewClient(private val activity: Activity, private val listener: IWebViewListener?) : WebViewClient() {

    /**
     * 记录页面加载计数
     */
    var pageLoadCount = 0

    /**
     * url 操作管理
     */
    private val urlActions: UrlActionManager = UrlActionManager()

    init {
        // 应用下载
        urlActions.appendAction(object : DownloadApkAction() {
            override fun onStartDownloadApk(url: String) {
                listener?.onLeaveApp()
            }
        })
        // 进入应用商店
        urlActions.appendAction(object : MarketAction() {
            override fun onNavigateToMarket(url: String) {
                listener?.onLeaveApp()
            }
        })
        // 打开 http url
        urlActions.appendAction(UrlAction())
        // 打开应用
        urlActions.appendAction(object : ThirdPartAppAction() {
            override fun onStartThirdPartApp(url: String) {
                listener?.onLeaveApp()
            }
        })
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Only the first finished load notifies: with a count of 0 onPageFinish fires and the
        // count becomes 1, and later finished loads only raise the count.
        if (pageLoadCount == 0) {
            listener?.onPageFinish()
        }
        pageLoadCount++
        super.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null url returns false, which lets the WebView carry on loading as usual.
        return if (url != null) urlActions.overrideUrl(url, activity, view) else false
    }

}

/*
 * Starts MobiAdWebView for a url and keeps, per request, the listener that activity later fetches.
 * openWebView takes the next index, stores a listener group under it and puts the url and index
 * into the intent. The activity reads the index and calls getListener. Each stored group begins
 * with a RemoveCacheWebViewListener, so its onPageClosed can remove the entry, and the map holds
 * only requests not yet closed through that path.
 */
package com.jalterel.mobiad.activity.webview

import android.app.Activity
import android.content.Intent

import com.jalterel.mobiad.activity.webview.listener.DefaultWebViewListener
import com.jalterel.mobiad.activity.webview.listener.GroupWebViewListener
import com.jalterel.mobiad.activity.webview.listener.IWebViewListener
import com.jalterel.mobiad.utils.AliYunReport

/**
 * web view 核心
 */
object WebViewCenter {

    private val TAG = WebViewCenter::class.java.simpleName

    /**
     * 请求计数, 每次打开 web view 时 + 1。
     */
    private var requestCounter = 0

    /**
     * 获取请求唯一键
     */
    private val nextRequestIndex: Int
        get() = ++requestCounter

    /**
     * 存放 requestIndex 对应的 IWebViewListener 的集合
     */
    private val listenerDict: MutableMap<Int, IWebViewListener> = mutableMapOf()

    /**
     * 获取对应 requestIndex 的 IWebViewListener 对象
     *
     * @param requestIndex 请求唯一键
     */
    fun getListener(requestIndex: Int): IWebViewListener? {
        return listenerDict[requestIndex]
    }

    /**
     * 移除 IWebViewListener
     *
     * @param requestIndex 请求唯一键
     */
    private fun removeListener(requestIndex: Int) {
        listenerDict.remove(requestIndex)
    }

    /**
     * 用 web view 开启 url 字符串
     */
    fun openWebView(activity: Activity, url: String, listener: IWebViewListener? = null): Boolean {
        return try {
            // The block may run now or be posted for later, so true means it ran or was queued; an
            // exception thrown inside a block that runs later is not caught by this try.
            activity.runOnUiThread {
                val requestIndex = nextRequestIndex
                cacheListener(requestIndex, listener)
                val intent = Intent(activity, MobiAdWebView::class.java)
                intent.putExtra("url", url)
                intent.putExtra("requestIndex", requestIndex)
                // Request code 1; MobiAdWebView sets RESULT_OK on both of its close paths.
                activity.startActivityForResult(intent, 1)
            }
            true
        } catch (e: Exception) {
            AliYunReport.report("fail_open_web_view", e.message.toString())
            false
        }
    }

    private fun cacheListener(requestIndex: Int, userWebViewListener: IWebViewListener?) {
        val listenerGroup = GroupWebViewListener()
        // The cache-removal listener is added to every group, even when the caller passes no
        // listener of its own.
        listenerGroup.appendListener(RemoveCacheWebViewListener(requestIndex))
        if (userWebViewListener != null) {
            listenerGroup.appendListener(userWebViewListener)
        }
        listenerDict[requestIndex] = listenerGroup
    }

    /**
     * Overrides only onPageClosed, taking every other event from DefaultWebViewListener.
     */
    class RemoveCacheWebViewListener(private val requestIndex: Int) : DefaultWebViewListener() {
        override fun onPageClosed() {
            removeListener(requestIndex)
        }
    }

}

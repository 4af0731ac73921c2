/*
 * Declares the three page events a web view reports to listeners.
 */
package com.jalterel.mobiad.activity.webview.listener

interface IWebViewListener {
	fun onPageFinish()

	fun onLeaveApp()

	fun onPageClosed()
}

/*
 * Implements every web view callback as a no-op for selective overriding.
 */
package com.jalterel.mobiad.activity.webview.listener

open class DefaultWebViewListener: AbstractWebViewListener() {
	override fun onPageFinish() {}

	override fun onLeaveApp() {}

	override fun onPageClosed() {}
}

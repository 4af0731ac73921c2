/*
 * Fans each web view callback out to every appended listener, in the order they were added.
 */
package com.jalterel.mobiad.activity.webview.listener

import android.util.Log

internal class GroupWebViewListener: AbstractWebViewListener() {
	companion object {
		private val TAG = GroupWebViewListener::class.java.simpleName
	}

	private val listeners = mutableListOf<IWebViewListener>()

	/**
	 * Duplicates are not checked, so a listener appended twice receives every event twice.
	 */
	fun appendListener(listener: IWebViewListener) {
		listeners.add(listener)
	}

	/**
	 * An exception from one listener is logged and skipped, so later listeners still receive the
	 * event.
	 */
	private fun broadcastEventToListeners(eventCallback: (IWebViewListener) -> Unit) {
		for (listener in listeners) {
			try {
				eventCallback(listener)
			} catch (e: Exception) {
				Log.e(TAG, "broadcastEventToListeners: ", e)
			}
		}
	}

	override fun onPageClosed() {
		broadcastEventToListeners { listener ->
			listener.onPageClosed()
		}
	}

	override fun onPageFinish() {
		broadcastEventToListeners { listener ->
			listener.onPageFinish()
		}
	}

	override fun onLeaveApp() {
		broadcastEventToListeners { listener ->
			listener.onLeaveApp()
		}
	}
}

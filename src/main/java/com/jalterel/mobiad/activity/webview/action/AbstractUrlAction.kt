/*
 * Wraps a URL action's two steps, matching and handling, so that any exception thrown by a
 * subclass is logged and becomes false instead of escaping. Subclasses supply isTargetUrl and
 * doOverrideUrl. Callers first ask shouldOverrideUrl, then call overrideUrl.
 */
package com.jalterel.mobiad.activity.webview.action

import android.app.Activity
import android.util.Log
import android.webkit.WebView

abstract class AbstractUrlAction : IUrlAction {

    companion object {
        private val TAG: String = AbstractUrlAction::class.java.simpleName
    }

    override fun shouldOverrideUrl(url: String): Boolean {
        return try {
            isTargetUrl(url)
        } catch (e: Exception) {
            Log.e(TAG, "shouldOverrideUrl: url=>[$url]", e)
            // A match check that throws counts as no match, so UrlActionManager moves on to the
            // next action.
            false
        }
    }

    override fun overrideUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>?): Boolean {
        return try {
            doOverrideUrl(url, activity, view, extraOptions)
        } catch (e: Exception) {
            Log.e(TAG, "overrideUrl: url=>[$url]", e)
            // A false result here means the handling step failed.
            false
        }
    }

    protected abstract fun isTargetUrl(url: String): Boolean
    protected abstract fun doOverrideUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>?): Boolean
}

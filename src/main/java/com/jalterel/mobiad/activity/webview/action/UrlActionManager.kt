/*
 * Keeps an ordered list of URL actions and gives each URL to the first action whose
 * shouldOverrideUrl is true, returning that action's result. When no action matches, or the list
 * is empty, it returns false.
 */
package com.jalterel.mobiad.activity.webview.action

import android.app.Activity
import android.util.Log
import android.webkit.WebView

open class UrlActionManager {

    companion object {
        private val TAG: String = UrlActionManager::class.java.simpleName
    }

    /**
     * The order of appendAction calls sets matching priority, and duplicate actions are kept.
     */
    private val overrideActions = mutableListOf<IUrlAction>()

    fun appendAction(action: IUrlAction) {
        overrideActions.add(action)
    }

    // the first action accepting the url handles it
    fun overrideUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>? = null): Boolean {
        for (action in overrideActions) {
            val shouldOverride = try {
                action.shouldOverrideUrl(url)
            } catch (e: Exception) {
                Log.e(TAG, "overrideUrl: url=>[$url]", e)
                // A throwing check ends the whole search with false instead of skipping to the
                // next action.
                return false
            }
            if (shouldOverride) return action.overrideUrl(url, activity, view, extraOptions)
        }
        return false
    }
}

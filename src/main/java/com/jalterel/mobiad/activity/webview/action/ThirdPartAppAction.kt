/*
 * Catch-all action that accepts every URL, parses it as an intent: URI and starts the app it
 * names. If no installed app resolves it, the action opens that app's market details page instead.
 * Because isTargetUrl is always true, any action appended after it in a UrlActionManager is never
 * reached.
 */
package com.jalterel.mobiad.activity.webview.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView

open class ThirdPartAppAction : AbstractUrlAction() {

    companion object {
        private val TAG: String = ThirdPartAppAction::class.java.simpleName
    }

    override fun doOverrideUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>?): Boolean {
        if (startThirdPartApp(activity, url)) onStartThirdPartApp(url)
        return true
    }

    private fun startThirdPartApp(activity: Activity, url: String): Boolean {
        return try {
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing the component and the selector leaves resolution to intent filters, so the
            // parsed URI cannot name a class directly. The BROWSABLE category limits matches to
            // activities that declare it.
            intent.component = null
            intent.selector = null
            // when no installed app can handle the intent, open its package in the market instead;
            // with no package there is nothing to open
            activity.startActivity(
                    if (activity.packageManager.resolveActivity(intent, 0) == null)
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + (intent.getPackage() ?: return false)))
                    else
                        intent)
            // This line is reached only after startActivity returned; the no-package path leaves
            // earlier with false.
            true
        } catch (e: Exception) {
            Log.e(TAG, "startThirdPartyApp: url=>[$url]", e)
            false
        }
    }

    override fun isTargetUrl(url: String): Boolean {
        return true
    }

    protected open fun onStartThirdPartApp(url: String) {}
}

package com.jalterel.mobiad.activity.webview.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView

open class MarketAction : AbstractUrlAction() {

    companion object {
        private val TAG: String = MarketAction::class.java.simpleName
    }

    override fun isTargetUrl(url: String): Boolean {
        return url.startsWith("market://")
    }

    override fun doOverrideUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>?): Boolean {
        if (navigateToMarket(url, activity)) onNavigateToMarket(url)
        // Returns true even when no market app opened, so the manager stops looking for another
        // action.
        return true
    }

    private fun navigateToMarket(url: String, activity: Activity): Boolean {
        // 1. try to open url with google play store
        if (startActivityWith(activity, url, "com.android.vending")) return true
        // 2. try to open url with any available market app
        if (startActivityWith(activity, url, null)) return true
        return false
    }

    private fun startActivityWith(activity: Activity, url: String, packageName: String?): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // A null or empty package leaves the intent open to any matching activity, which is
            // how the second, fallback attempt works.
            if (!packageName.isNullOrEmpty()) intent.setPackage(packageName)
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            // A null package is logged as an empty pair of brackets.
            Log.e(TAG, "startActivity: url=>[$url], packageName=>[${packageName ?: ""}]", e)
            false
        }
    }

    protected open fun onNavigateToMarket(url: String) {}
}

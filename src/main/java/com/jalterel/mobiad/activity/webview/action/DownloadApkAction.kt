/*
 * Handles URLs whose path ends in .apk by giving them to any installed app that answers a VIEW
 * intent for that URI. The overridable hook runs only when an activity was actually started.
 */
package com.jalterel.mobiad.activity.webview.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView

open class DownloadApkAction : AbstractUrlAction() {

    companion object {
        private val TAG: String = DownloadApkAction::class.java.simpleName
    }

    override fun isTargetUrl(url: String): Boolean {
        return isApkDownloadUrl(url)
    }

    private fun isApkDownloadUrl(url: String): Boolean {
        return Uri.parse(url)?.path?.endsWith(".apk") == true
    }

    override fun doOverrideUrl(url: String, activity: Activity, view: WebView?, extraOptions: Map<String, Any>?): Boolean {
        if (downloadApk(url, activity)) onStartDownloadApk(url)
        // Returns true even when no app could be started, so the URL counts as handled and is not
        // passed on to another action.
        return true
    }

    private fun downloadApk(url: String, activity: Activity): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // Resolving first avoids ActivityNotFoundException; when nothing resolves, false is
            // returned and the hook is skipped.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "onDownloadApk: url=>[$url]", e)
            false
        }
    }

    protected open fun onStartDownloadApk(url: String) {}
}

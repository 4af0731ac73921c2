/*
 * Reads the SDK version name from the host application's manifest meta-data. It returns "unknown"
 * when no activity is set, the application has no meta-data, or the key is absent.
 */
package com.jalterel.mobiad.utils

import android.content.pm.PackageManager
import android.os.Bundle
import com.jalterel.mobiad.configs.MobiAdGlobalConfig

object MetadataUtils {
    private fun getMetadata(): Bundle? {
        return MobiAdGlobalConfig.activity
            ?.application
            ?.run {
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            }?.metaData
    }

    fun getVersionName(): String {
        return getMetadata()?.getString("mobiadsdk.versionName") ?: "unknown"
    }
}

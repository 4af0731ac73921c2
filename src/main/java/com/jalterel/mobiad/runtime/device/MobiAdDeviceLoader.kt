/*
 * Fills a device record from Build fields, the ANDROID_ID setting and the language kept in
 * MobiAdGlobalConfig.
 */
package com.jalterel.mobiad.runtime.device

import android.os.Build
import android.provider.Settings
import android.util.Log
import com.jalterel.mobiad.configs.MobiAdGlobalConfig

object MobiAdDeviceLoader {
    private val TAG = MobiAdDeviceLoader::class.java.simpleName
    private const val DefaultDeviceId = "unknown"

    fun loadDevice() = MobiAdDevice().apply {
        model = Build.BRAND + " " + Build.MODEL
        deviceId = getDeviceId()
        // For example, a release of 13 gives "android_13".
        os = "android_" + Build.VERSION.RELEASE
        language = MobiAdGlobalConfig.language
    }

    // Falls back to "unknown" when there is no activity or the id can't be read
    private fun getDeviceId(): String {
        // Initialised before the try so that an exception thrown part way still leaves a value to
        // return.
        var deviceId = DefaultDeviceId
        try {
            MobiAdGlobalConfig.activity?.let {
                // Reads ANDROID_ID through Settings.System with the Secure key name; a null result
                // keeps "unknown".
                val id = Settings.System.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
                deviceId = id ?: DefaultDeviceId
            }
        } catch (e: Exception) {
            Log.e(TAG, "getDeviceId: ", e)
        }
        return deviceId
    }
}

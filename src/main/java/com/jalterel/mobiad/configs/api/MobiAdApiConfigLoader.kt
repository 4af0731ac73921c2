/*
 * Fetches the SDK config by posting to the "/configs" endpoint and falls back to a built-in
 * default when the request fails, returns a non-zero code or can't be parsed. The listener
 * callbacks of post are bridged into a suspend function through suspendCoroutine, so loadConfig
 * suspends until a callback resumes it with a config or null, and each callback path resumes once.
 */
package com.jalterel.mobiad.configs.api

import android.util.Log
import com.jalterel.mobiad.advertise.MobiAdApi
import com.jalterel.mobiad.advertise.MobiAdApiResponse
import com.jalterel.mobiad.utils.HttpClient
import com.google.gson.Gson
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call

class MobiAdApiConfigLoader : MobiAdApi() {
    companion object {
        private val TAG = MobiAdApiConfigLoader::class.java.simpleName
    }

    class MobiAdSdkConfigConfigResponse : MobiAdApiResponse<MobiAdSdkConfig>()

    /**
     * A null from the cloud, including a code 0 response whose data is null, yields the default
     * config with a bubble dailyCount of 3.
     */
    suspend fun loadConfig() = (queryCloudConfig() ?: createDefaultConfig())

    // Resumes with null on any failure so that the default config is used instead
    private suspend fun queryCloudConfig() = suspendCoroutine<MobiAdSdkConfig?> { continuation ->
        post(
            "/configs",
            getConfigParams(),
            object : HttpClient.HttpListener {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "onFailure: fetch mobiad api configs error!", e)
                    continuation.resume(null)
                }

                override fun onResponse(call: Call, body: String) {
                    try {
                        val response = Gson().fromJson(body, MobiAdSdkConfigConfigResponse::class.java)
                        // Only code 0 counts as success; any other code logs the server message
                        // and resumes with null.
                        if (response.code == 0) {
                            continuation.resume(response.data)
                        } else {
                            Log.e(TAG, "onResponse: get sdk configs fail! message=>[${response.message}]")
                            continuation.resume(null)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "onResponse: parse mobiad api configs error!", e)
                        continuation.resume(null)
                    }
                }
            })
    }

    private fun getConfigParams() = HashMap<String, Any>()

    private fun createDefaultConfig() = MobiAdSdkConfig().apply {
        bubble = MobiBubbleAdConfig().apply {
            dailyCount = 3
        }
    }
}

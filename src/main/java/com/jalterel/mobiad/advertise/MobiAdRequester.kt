/*
 * Queries the /query endpoint for an ad config by placement id and turns the HTTP callback into a
 * suspending result. requestAdConfig suspends, doRequestAdConfig posts the placement id, and the
 * response body goes to the subclass's parseMobiAdResponse before its code field picks success or
 * failure. Each failure is also sent to AliYunReport. The caller's optional listener hears every
 * outcome before the coroutine is resumed or cancelled.
 */
package com.jalterel.mobiad.advertise

import android.util.Log
import com.jalterel.mobiad.common.MobiErrorCode
import com.jalterel.mobiad.utils.AliYunReport
import com.jalterel.mobiad.utils.HttpClient
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call

abstract class MobiAdRequester<TMobiAdMaterials> : MobiAdApi() {

    /**
     * Callbacks for one query; rid carries the server's request id when a parsed response reported
     * an error, otherwise null.
     */
    interface IMobiAdConfigRequestListener<TMobiAdMaterials> {
        fun onQuerySuccess(adConfig: MobiAdConfig<TMobiAdMaterials>?)
        fun onQueryFailed(code: Int, message: String, rid: String?)
    }

    companion object {
        private val TAG = MobiAdRequester::class.java.simpleName
    }

    /**
     * Returns the config from a successful query, which may itself be null; on failure the
     * continuation is cancelled, so the awaiting caller gets a CancellationException instead of a
     * value.
     */
    suspend fun requestAdConfig(placementId: String, callback: IMobiAdConfigRequestListener<TMobiAdMaterials>? = null): MobiAdConfig<TMobiAdMaterials>? {
        return suspendCancellableCoroutine {
            Log.d(TAG, "requestAdConfig: placementId=>[$placementId]")
            doRequestAdConfig(placementId, object : IMobiAdConfigRequestListener<TMobiAdMaterials> {
                override fun onQueryFailed(code: Int, message: String, rid: String?) {
                    Log.e(TAG, "onQueryFailed: query mobiad config with placement=>[$placementId] fail! code=>[$code], message=>[$message], rid=>[$rid]")
                    callback?.onQueryFailed(code, message, rid)
                    // Cancelling rather than resuming with null lets callers tell a failed query
                    // from a successful one with no data.
                    it.cancel()
                }

                override fun onQuerySuccess(adConfig: MobiAdConfig<TMobiAdMaterials>?) {
                    callback?.onQuerySuccess(adConfig)
                    it.resume(adConfig)
                }
            })
        }
    }

    private fun doRequestAdConfig(placementId: String, queryListener: IMobiAdConfigRequestListener<TMobiAdMaterials>) {
        post("/query", getQueryData(placementId), object : HttpClient.HttpListener {
            override fun onFailure(call: Call, e: IOException) {
                Log.d(TAG, "query: onFailure ${e.message}")
                AliYunReport.report("fail_query", e.toString())
                // A network failure has no server response, so rid is null and the exception
                // message, or a fixed text when it is null, is passed on.
                queryListener.onQueryFailed(MobiErrorCode.QueryFail, e.message ?: "query failed!", null)
            }

            override fun onResponse(call: Call, body: String) {
                Log.d(TAG, "query [$placementId]: onResponse $body")
                val response: MobiAdConfigResponse<TMobiAdMaterials>? = parseMobiAdResponse(body)
                // A body the subclass cannot parse fails with the plain ResponseFail code.
                if (response == null) {
                    AliYunReport.report("fail_response", "parse mobiad response fail!")
                    queryListener.onQueryFailed(MobiErrorCode.ResponseFail, "parse mobiad response fail!", null)
                    return
                }

                // Only code 0 counts as success, and data may still be null.
                if (response.code == 0) {
                    queryListener.onQuerySuccess(response.data)
                } else {
                    AliYunReport.report("fail_response", "rid:" + response.rid + " message:" + response.message)
                    // The server code is added to ResponseFail, so a server code of 5 is reported
                    // as ResponseFail + 5; a null message becomes an empty string.
                    queryListener.onQueryFailed(MobiErrorCode.ResponseFail + response.code, response.message ?: "", response.rid)
                }
            }
        })
    }

    private fun getQueryData(placementId: String): HashMap<String, Any> {
        return hashMapOf("placementId" to placementId)
    }

    /**
     * Subclasses decode the body into their material type; returning null makes the query fail.
     */
    abstract fun parseMobiAdResponse(response: String): MobiAdConfigResponse<TMobiAdMaterials>?
}

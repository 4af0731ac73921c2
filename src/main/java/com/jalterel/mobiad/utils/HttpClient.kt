package com.jalterel.mobiad.utils

import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Posts JSON bodies. Each request ends in exactly one listener callback: onResponse with the body
 * of a 2xx answer, onFailure for a network error, an HTTP error status or an unreadable body.
 */
object HttpClient {

    interface HttpListener {
        fun onFailure(call: Call, e: IOException)
        fun onResponse(call: Call, body: String)
    }

    private val client = OkHttpClient()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    fun post(url: String, params: Map<String, Any>, listener: HttpListener?) {
        val request = Request.Builder()
            .url(url)
            .post(Gson().toJson(params).toRequestBody(jsonType))
            .build()
        // OkHttp calls back on its own threads, not the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener?.onFailure(call, e)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    // use closes the response on every path, the throw included.
                    response.use {
                        // A non-2xx status goes down the failure path, so the caller gets one
                        // callback only.
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code} from $url")
                        it.body?.string().orEmpty()
                    }
                } catch (e: IOException) {
                    listener?.onFailure(call, e)
                    // Returning here keeps onResponse from being called as well.
                    return
                }
                listener?.onResponse(call, body)
            }
        })
    }
}

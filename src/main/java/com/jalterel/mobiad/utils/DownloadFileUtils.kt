/*
 * Downloads a URL with OkHttp from inside a coroutine. A network interceptor swaps each response
 * body for a ProgressResponseBody that carries the onUpdate callback. When the enqueued call
 * answers, its callback resumes the suspended coroutine with that body, or with null.
 * ProgressResponseBody takes its type and length from the wrapped body and reads through a
 * ForwardingSource that passes the data on unchanged.
 */
package com.jalterel.mobiad.utils

import android.util.Log
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

object DownloadFileUtils {

    private val TAG = DownloadFileUtils::class.java.simpleName

    /**
     * Wraps a response body, keeping its content type and length, and holds a listener for
     * progress updates.
     */
    class ProgressResponseBody(
        private val responseBody: ResponseBody,
        private val progressListener: ProgressListener
    ) :
        ResponseBody() {

        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? {
            return responseBody.contentType()
        }

        override fun contentLength(): Long {
            return responseBody.contentLength()
        }

        /**
         * The buffer is built once and cached so that every caller reads the same buffer. A second
         * buffer over the wrapped source would split the bytes between the two.
         */
        override fun source(): BufferedSource {
            if (bufferedSource == null) {
                bufferedSource = source(responseBody.source()).buffer()
            }
            return bufferedSource!!
        }

        private fun source(source: Source): Source {
            return object : ForwardingSource(source) {
            }
        }


        /**
         * Receives the bytes read so far, the total length (which OkHttp gives as -1 when it is
         * unknown), and whether reading has ended.
         */
        interface ProgressListener {
            fun update(bytesRead: Long, contentLength: Long, done: Boolean)
        }
    }

     /**
      * Suspends until OkHttp answers and returns null on a network failure or an error status. The
      * body is returned unread, so the caller must consume and close it.
      */
     suspend fun downloadFile(
        url: String,
        httpClient: OkHttpClient.Builder = OkHttpClient.Builder(),
        onUpdate: (Long, Long, Boolean) -> Unit = { bytesRead: Long, contentLength: Long, done: Boolean ->
            Log.i(
                TAG,
                "downloadFile: bytesRead: $bytesRead, contentLength: $contentLength, done: $done "
            )
        }
    ): ResponseBody? {
        Log.i(TAG, "downloadFile: begin")

        val request = Request.Builder()
            .url(url)
            .build()

        // The interceptor is added to the builder that was passed in, so that builder keeps it. It
        // runs on each network response of the built client.
        val client = httpClient
            .addNetworkInterceptor { chain ->
                val originalResponse = chain.proceed(chain.request())
                Log.i(TAG, "downloadFile: new response")
                originalResponse.newBuilder()
                    .body(
                        ProgressResponseBody(
                            originalResponse.body!!,
                            object : ProgressResponseBody.ProgressListener {
                                override fun update(
                                    bytesRead: Long,
                                    contentLength: Long,
                                    done: Boolean
                                ) {
                                    onUpdate(bytesRead, contentLength, done)
                                }
                            }
                        )
                    )
                    .build()
            }
            .build()

        Log.i(TAG, "downloadFile: enqueue")

        // Each callback branch resumes the continuation exactly once, which suspendCoroutine
        // requires.
        return suspendCoroutine { consumer ->
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Connection failures, timeouts and cancellation arrive here, and the
                    // exception text is reported under fail_download before null is returned.
                    AliYunReport.report("fail_download", e.toString())
                    consumer.resume(null)
                }

                override fun onResponse(call: Call, response: Response) {
                    Log.i(TAG, "downloadFile: onResponse")
                    // Any status code lands here; an error answer's body is no file.
                    if (!response.isSuccessful) {
                        response.close()
                        consumer.resume(null)
                        return
                    }
                    consumer.resume(response.body)
                    Log.i(TAG, "downloadFile: onResponse finish")
                }
            })
        }
    }
}

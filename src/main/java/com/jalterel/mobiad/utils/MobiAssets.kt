/*
 * Caches downloaded files in a "mobi-ad" folder under the app's cache directory, each named by the
 * last path segment of its URL. initialize must run first to set the folder that every path is
 * built from. downloadFile reuses an existing file, or else copies the body fetched through
 * DownloadFileUtils into that path.
 */
package com.jalterel.mobiad.utils

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object MobiAssets {
    private const val TAG = "MobiAssetsUtils"

    /**
     * Null until initialize runs, so earlier paths begin with "null/".
     */
    private var mobiDir: File? = null

    fun initialize(context: Context) {
        mobiDir = context.cacheDir.resolve("mobi-ad")
        if (mobiDir?.exists() == false) {
            mobiDir?.mkdirs()
        }
    }

    fun getCachePath(fileName: String) = "${mobiDir?.path}/${fileName}"

    fun getUrlCacheFilePath(url: String) = getCachePath(toFileName(url))

    fun toFileName(url: String): String {
        return url.substring(url.lastIndexOf("/") + 1)
    }

    fun getCache(url: String): File {
        return File(getUrlCacheFilePath(url))
    }

    fun hasCache(url: String): Boolean {
        return getCache(url).exists()
    }

    /**
     * Returns true when the file was already present or fully copied, false otherwise; finish runs
     * only on true.
     */
    suspend fun downloadFile(
        url: String,
        finish: ((File) -> Unit)? = null
    ): Boolean {
        Log.i(TAG, "downloadFile: $url")
        val fileName = toFileName(url)
        val file = File(getCachePath(fileName))
        // Any existing file counts as cached: a copy that fails leaves none.
        if (file.exists()) {
            Log.i(TAG, "downloadFile: file exists ${fileName}")
            finish?.invoke(file)
            return true
        }
        Log.i(TAG, "downloadFile: start download $url")
        val body = DownloadFileUtils.downloadFile(url)

        if (body == null) {
            Log.i(TAG, "downloadFile: download Fail! $url")
            AliYunReport.report("fail_download_file", url)
            return false
        }
        try {
            body.byteStream().use {
                FileOutputStream(file).use { fos ->
                    it.copyTo(fos)
                }
            }
        } catch (e: IOException) {
            // The connection dropped: the part written is no cached file.
            file.delete()
            return false
        }
        Log.i(TAG, "downloadFile: download finish $fileName")
        finish?.invoke(file)
        return true
    }
}

/*
 * Posts an event string to the /report endpoint in a coroutine launched on MobiAdScope, so report
 * returns without waiting for the request.
 */
package com.jalterel.mobiad.advertise

import android.util.Log
import com.jalterel.mobiad.utils.MobiAdScope
import kotlinx.coroutines.launch

object MobiAdReporter : MobiAdApi() {
    private val TAG = MobiAdReporter::class.java.simpleName

    fun report(event: String) {
        MobiAdScope.launch { doReportEvent(event) }
    }

    private fun doReportEvent(event: String) {
        // Any exception from post is logged here and not rethrown to the launching coroutine.
        try {
            Log.i(TAG, "doReportEvent: report event of=>[$event]")
            post("/report", hashMapOf<String, Any>().apply { put("event", event) })
        } catch (e: Exception) {
            Log.e(TAG, "doReportEvent: event=>[$event]", e)
        }
    }
}

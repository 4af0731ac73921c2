package com.jalterel.mobiad.utils

import android.util.Log
import com.jalterel.mobiad.configs.MobiAdGlobalConfig

/**
 * The SDK's own event log (it stands in for a remote log service): each event is written with
 * android.util.Log under the tag "AliYunReport". Once initialized, the user, device and client
 * are attached, unless withInfo is false (as while the user itself is being created).
 */
object AliYunReport {
    private const val TAG = "AliYunReport"

    private var initialized = false

    fun initialize() {
        initialized = true
    }

    fun report(event: String, message: String = "", withInfo: Boolean = true) {
        // Before initialize(), no user, device or client is attached, whatever withInfo says.
        val info = if (withInfo && initialized) {
            with(MobiAdGlobalConfig) { " user=${user.getUuid()} device=${device.model} client=${client.version}" }
        } else {
            ""
        }
        // One line per event, as "event: message", then the info when attached.
        Log.i(TAG, "$event: $message$info")
    }
}

/*
 * Builds a client record: fixed type, empty name, version from MetadataUtils.
 */
package com.jalterel.mobiad.runtime.client

import com.jalterel.mobiad.utils.MetadataUtils

object MobiAdClientLoader {

    fun loadClient() = MobiAdClient().apply {
        type = "MobiAdSdk"
        name = ""
        version = MetadataUtils.getVersionName()
    }
}

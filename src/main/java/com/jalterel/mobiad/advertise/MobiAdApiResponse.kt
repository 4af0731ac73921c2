package com.jalterel.mobiad.advertise

/**
 * Envelope of every API answer: code 0 means success, data holds the payload and rid the
 * server's request id.
 */
open class MobiAdApiResponse<T> {
    /**
     * Only 0 means success; read data only then.
     */
    var code: Int = 0
    var message: String? = null
    var rid: String? = null
    var data: T? = null
}

/*
 * Holds three optional strings keyed show, click and close, each null until set.
 */
package com.jalterel.mobiad.advertise

class MobiAdReport {
    var show: String? = null
    var click: String? = null
    var close: String? = null
}

/*
 * Holds a landing page URL, empty by default, plus optional report data.
 */
package com.jalterel.mobiad.advertise

class MobiAdLandingAsset {
    var url = ""
    var reports: MobiAdReport? = null
}

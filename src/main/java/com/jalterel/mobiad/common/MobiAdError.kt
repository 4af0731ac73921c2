/*
 * Carries a numeric error code, a message and an optional rid, empty by default.
 */
package com.jalterel.mobiad.common

class MobiAdError(val code: Int, val message: String, val rid: String = "")

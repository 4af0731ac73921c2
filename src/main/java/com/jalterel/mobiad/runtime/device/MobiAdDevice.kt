/*
 * Plain holder for the device model, id, OS and language strings, empty by default.
 */
package com.jalterel.mobiad.runtime.device

class MobiAdDevice {
    var model = ""
    var deviceId = ""
    var os = ""
    var language = ""
}

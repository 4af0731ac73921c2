/*
 * Plain holder for the client's type, name and version strings, all empty by default.
 */
package com.jalterel.mobiad.runtime.client

class MobiAdClient {
    var type = ""
    var name = ""
    var version = ""
}

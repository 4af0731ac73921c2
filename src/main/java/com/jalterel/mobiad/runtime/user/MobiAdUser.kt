/*
 * User record whose getUuid joins type and id with a dash, e.g. "custom-1".
 */
package com.jalterel.mobiad.runtime.user

class MobiAdUser {
    var id = ""
    var type = ""
    var new = 1

    fun getUuid() = "$type-$id"
}

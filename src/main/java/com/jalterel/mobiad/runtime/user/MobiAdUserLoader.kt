/*
 * Returns the user stored in LocalStorage or creates one, preferring the advertising id and
 * falling back to a random UUID. A cached user has its new flag cleared when the stored start day
 * differs from today. A created user is saved as JSON, and the start day is written whenever
 * creation runs, even if it throws.
 */
package com.jalterel.mobiad.runtime.user

import com.jalterel.mobiad.configs.MobiAdGlobalConfig
import com.jalterel.mobiad.utils.AliYunReport
import com.jalterel.mobiad.utils.LocalStorage
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import java.util.UUID
import java.util.concurrent.TimeUnit

object MobiAdUserLoader {
    private const val LsMobiAdUserDataKey = "mobi_user_data"

    fun getUser() = getCachedUser() ?: createNewUser()

    private fun getCachedUser() = try {
        val json = LocalStorage.getString(LsMobiAdUserDataKey)
        if (json != null) {
            (Gson().fromJson(json, MobiAdUser::class.java) as MobiAdUser).also {
                updateNewUserStatus(it)
            }
        } else {
            null
        }
    } catch (e: Exception) {
        AliYunReport.report("fail_user_data", e.message.toString(), false)
        null
    }

    // A user only counts as new on the day it was first created
    private fun updateNewUserStatus(oldUser: MobiAdUser) {
        val day = LocalStorage.getString("mobi_start_time")
        if (day != null) {
            // Day count since the epoch as text, e.g. 86,400,000 ms gives "1"; it is compared as a
            // string with the stored start day.
            val today = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()).toString()
            if (day != today) {
                oldUser.new = 0
            }
        }
    }

    private fun getGaid(): String? {
        return MobiAdGlobalConfig.activity?.let {
            // Can throw; createUserByGaid reports the error and returns null so that a UUID user
            // is created instead.
            AdvertisingIdClient.getAdvertisingIdInfo(it).id
        }
    }

    private fun createUserByGaid(): MobiAdUser? {
        return try {
            getGaid()?.let { createNewUserOf(it, "gaid") }
        } catch (e: Exception) {
            AliYunReport.report("fail_gaid_get", e.message.toString(), false)
            null
        }
    }

    private fun createUserByUuid(): MobiAdUser {
        val uuid = UUID.randomUUID().toString()
        return createNewUserOf(uuid, "custom")
    }

    private fun createNewUserOf(userId: String, userType: String) = MobiAdUser().apply {
        id = userId
        type = userType
        new = 1
    }

    private fun createNewUser() = try {
        (createUserByGaid() ?: createUserByUuid()).also {
            LocalStorage.setString(LsMobiAdUserDataKey, Gson().toJson(it))
        }
    } finally {
        // In finally, so the start day is reset each time a new user is created, even when saving
        // the user fails.
        LocalStorage.setString("mobi_start_time", TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()).toString())
    }
}

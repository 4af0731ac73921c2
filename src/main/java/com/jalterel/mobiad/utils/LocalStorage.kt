/*
 * Stores strings, and objects as Gson JSON, in the private "mobi-ad" shared preferences of the
 * activity from MobiAdGlobalConfig. Without an activity, writes are dropped and reads return null.
 */
package com.jalterel.mobiad.utils

import android.app.Activity
import android.content.SharedPreferences
import com.jalterel.mobiad.configs.MobiAdGlobalConfig
import com.google.gson.Gson

object LocalStorage {
    private fun getActivity(): Activity? {
        return MobiAdGlobalConfig.activity
    }

    private fun getSharedPreferences(): SharedPreferences? {
        return getActivity()?.getSharedPreferences("mobi-ad", Activity.MODE_PRIVATE)
    }

    fun setString(key: String, value: String) {
        getSharedPreferences()?.edit()?.run {
            putString(key, value)
            // apply updates the in-memory values at once and writes the file in the background, so
            // a getString call made right after sees the new value.
            apply()
        }
    }

    fun getString(key: String): String? {
        return getSharedPreferences()?.getString(key, null)
    }

    fun <T: Any> setObject(key: String, newObject: T) {
        setString(key, Gson().toJson(newObject))
    }

    /**
     * Inline and reified so the stored JSON can be parsed into T's class; a missing key gives
     * null.
     */
    inline fun <reified T: Any> getObject(key: String): T? {
        return getString(key)?.let {
            Gson().fromJson(it, T::class.java)
        }
    }
}

/*
 * Converts between JSON and objects with a new Gson for each call. For a generic T such as a List,
 * only the raw class reaches Gson.
 */
@file:JvmName("JsonUtilsKt")

package com.jalterel.mobiad.utils

import com.google.gson.Gson

inline fun <reified T> String.fromJson(): T {
    return Gson().fromJson(this, T::class.java)
}

fun <T : Any> T.toJson(): String {
    return Gson().toJson(this)
}

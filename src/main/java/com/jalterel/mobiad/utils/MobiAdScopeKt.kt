/*
 * Holds the single shared scope, built on a plain Job with no dispatcher. A failing child cancels
 * that Job and every coroutine in it.
 */
@file:JvmName("MobiAdScopeKt")

package com.jalterel.mobiad.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private val mobiadGlobalScope = CoroutineScope(Job())

fun getMobiadGlobalScope(): CoroutineScope {
    return mobiadGlobalScope
}

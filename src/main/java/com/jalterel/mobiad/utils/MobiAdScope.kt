/*
 * A singleton that delegates to the shared global scope, so coroutines launched on it share that
 * scope's Job.
 */
package com.jalterel.mobiad.utils

import kotlinx.coroutines.CoroutineScope

object MobiAdScope : CoroutineScope by getMobiadGlobalScope()

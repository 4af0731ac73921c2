/*
 * Holds a value for each environment of one setting and picks one by MobiAdGlobalConfig.debugMode.
 */
package com.jalterel.mobiad.utils

import com.jalterel.mobiad.configs.MobiAdGlobalConfig

class EnvConfig<T : Any>(
    private val formalConfig: T,
    private val debugConfig: T? = null,
    private val developConfig: T? = null
) {
    /**
     * In debug mode debugConfig is used when given, so EnvConfig(a, b) yields b and EnvConfig(a)
     * yields a.
     */
    fun getConfig(): T {
        return if (MobiAdGlobalConfig.debugMode) {
            getDebugModeConfig()
        } else {
            formalConfig
        }
    }
    private fun getDevelopConfig(): T {
        return developConfig ?: debugConfig ?: formalConfig
    }

    private fun getDebugModeConfig(): T {
        return debugConfig ?: formalConfig
    }
}

/*
 * Posts to the ad server by joining the base URL with an API path and merging common identity
 * fields and a timestamp into the request parameters.
 */
package com.jalterel.mobiad.advertise

import com.jalterel.mobiad.configs.MobiAdGlobalConfig
import com.jalterel.mobiad.utils.EnvConfig
import com.jalterel.mobiad.utils.HttpClient

/**
 * The base URL is chosen from three hosts by EnvConfig, unless the JVM system property
 * mobiad.server names another one.
 */
open class MobiAdApi {
	companion object {
		private val apiHost = EnvConfig(
			"https://api.adserver.example/v1",
			"https://gateway-one.example/Prod",
			"https://gateway-two.example/Prod")
	}

	private val apiUrl = System.getProperty("mobiad.server") ?: apiHost.getConfig()

	fun post(apiPath: String, params: Map<String, Any>, listener: HttpClient.HttpListener? = null) {
		HttpClient.post(apiUrl + apiPath, fillApiCommonParams(params), listener)
	}

	private fun fillApiCommonParams(params: Map<String, Any>): Map<String, Any> {
		// The common map is added last, so its keys override caller params with the same name; for
		// example, a caller's timestamp is replaced.
		return params + hashMapOf(
			"appKey" to MobiAdGlobalConfig.appKey,
			"user" to MobiAdGlobalConfig.user,
			"device" to MobiAdGlobalConfig.device,
			"client" to MobiAdGlobalConfig.client,
			"timestamp" to System.currentTimeMillis()
		)
	}
}

/*
 * Receives an ad's load, display, close and click outcomes, each tagged with its placement id, and
 * failures carry a MobiAdError.
 */
package com.jalterel.mobiad.advertise

import com.jalterel.mobiad.common.MobiAdError

interface IMobiAdListener {
	fun onAdLoaded(placementId: String)

	fun onAdLoadFailed(placementId: String, error: MobiAdError)

	fun onAdDisplayed(placementId: String)

	fun onAdDisplayFailed(placementId: String, error: MobiAdError)

	fun onAdClosed(placementId: String)

	fun onAdClicked(placementId: String)
}

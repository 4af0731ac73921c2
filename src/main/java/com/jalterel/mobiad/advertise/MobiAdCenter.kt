/*
 * Holds at most one registered ad per placement id behind a lock, so registering an id twice fails
 * until it is removed.
 */
package com.jalterel.mobiad.advertise

internal object MobiAdCenter {
	private val mobiAds = mutableMapOf<String, BaseMobiAd<*, *>>()

	fun appendMobiAd(placementId: String, mobiAd: BaseMobiAd<*, *>): Boolean {
		synchronized(this) {
			return if (mobiAds.containsKey(placementId)) {
					false
				} else {
					mobiAds[placementId] = mobiAd
					true
				}
		}
	}

	fun removeMobiAd(placementId: String): Boolean {
		synchronized(this) {
			return mobiAds.remove(placementId) != null
		}
	}

	fun getMobiAd(placementId: String): BaseMobiAd<*, *>? {
		synchronized(this) { return mobiAds[placementId] }
	}

	fun hasMobiAd(placementId: String): Boolean {
		synchronized(this) {
			return getMobiAd(placementId) != null
		}
	}

	inline fun <reified T: BaseMobiAd<*, *>> getMobiAdOf(placementId: String): T? {
		// Because T is reified, the cast is checked, so an ad registered under another type throws
		// ClassCastException.
		return getMobiAd(placementId) as T?
	}
}

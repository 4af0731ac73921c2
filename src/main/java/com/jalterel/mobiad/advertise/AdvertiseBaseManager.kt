/*
 * Keeps a close record per ad name as JSON in LocalStorage, and lets subclasses cap it through
 * countLimit.
 */
package com.jalterel.mobiad.advertise

import com.jalterel.mobiad.utils.LocalStorage
import com.google.gson.Gson

abstract class AdvertiseBaseManager (adName: String) {
	protected abstract val countLimit: Int

	private val recordKey = "mobiad.$adName.close.record"

	protected open fun updateCloseRecord(): Boolean {
		val updatedRecord = LocalStorage.getString(recordKey)
			?.let { Gson().fromJson(it, DailyCountLimit::class.java) }
			?: DailyCountLimit()
		updatedRecord.update()
		// When isLimitReached reports true, the updated record is not written back and false is
		// returned.
		if (updatedRecord.isLimitReached(countLimit)) {
			return false
		}

		LocalStorage.setString(recordKey, Gson().toJson(updatedRecord))
		return true
	}
}

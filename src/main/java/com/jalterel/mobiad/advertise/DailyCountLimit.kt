package com.jalterel.mobiad.advertise

import com.jalterel.mobiad.utils.DatetimeUtils

/**
 * A count per day, stored as JSON by AdvertiseBaseManager. The count starts again on the first
 * update of a new day, by DatetimeUtils' day.
 */
class DailyCountLimit {
    var time: Long = DatetimeUtils.now()
    var count: Int = 0

    /**
     * A new day resets the count, then this update counts: 5 yesterday becomes 1 today.
     */
    fun update() {
        if (!DatetimeUtils.isSameDayAsToday(time)) {
            count = 0
        }
        time = DatetimeUtils.now()
        count++
    }

    /**
     * A limit of 0 or less is reached at once.
     */
    fun isLimitReached(limit: Int) = count >= limit
}

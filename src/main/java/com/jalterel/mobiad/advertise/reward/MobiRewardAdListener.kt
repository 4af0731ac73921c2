/*
 * Reward ad listener that adds a callback for leaving the app.
 */
package com.jalterel.mobiad.advertise.reward

import com.jalterel.mobiad.advertise.IMobiAdListener

interface MobiRewardAdListener : IMobiAdListener {
    fun onLeaveApp(placementId: String)
}

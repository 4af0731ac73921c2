/*
 * Holds the reward ad's video asset, image asset and a time value.
 */
package com.jalterel.mobiad.advertise.reward

import com.jalterel.mobiad.advertise.MobiAdLandingAsset

class MobiRewardAdMaterials {
    var video: MobiAdLandingAsset? = null
    var image: MobiAdLandingAsset? = null
    var time: Int = 0
}

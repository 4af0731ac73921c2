/*
 * Runs one float icon ad in a repeating cycle, following the same flow as the bubble manager.
 * initialize creates one MobiFloatIconAd with its optional options, start loads it, and the
 * listener reacts to each event. A load shows the ad, while failures and a finished display call
 * the ad's delayLoad. A click reloads at once, and an accepted close reloads after five minutes.
 * The daily limit is a fixed three.
 */
package com.jalterel.mobiad.advertise.floaticon

import android.util.Log

import com.jalterel.mobiad.advertise.AdvertiseBaseManager
import com.jalterel.mobiad.common.MobiAdError
import com.jalterel.mobiad.utils.MobiAdScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object MobiAdFloatIconManager : AdvertiseBaseManager("floaticon") {

    private val TAG = MobiAdFloatIconManager::class.java.simpleName

    internal var floatIconAd: MobiFloatIconAd? = null
    private const val DEFAULT_FLOAT_ICON_DAILY_SHOW_COUNT = 3

    /**
     * 5 * 60 * 1000 = 300000 ms, the wait before reloading after an accepted close.
     */
    private const val FLOAT_ICON_CLOSE_DELAY_INTERVAL = 5 * 60 * 1000L

    private val floatIconAdListener = object : IMobiFloatIconAdListener {
        override fun onAdLoaded(placementId: String) {
            floatIconAd?.show()
        }

        override fun onAdLoadFailed(placementId: String, error: MobiAdError) {
            floatIconAd?.delayLoad()
        }

        override fun onAdDisplayFailed(placementId: String, error: MobiAdError) {
            floatIconAd?.delayLoad()
        }

        override fun onAdDisplayed(placementId: String) {
            floatIconAd?.delayLoad()
        }

        override fun onAdClicked(placementId: String) {
            // Unlike the bubble manager, a click reloads at once with no wait.
            floatIconAd?.load()
        }

        override fun onAdClosed(placementId: String) {
            if (updateCloseRecord()) {
                MobiAdScope.launch {
                    delay(FLOAT_ICON_CLOSE_DELAY_INTERVAL)
                    floatIconAd?.load()
                }
            }
        }
    }

    fun initialize(placementId: String, options: MobiFloatIconAdOptions?): Boolean {
        // The synchronized check and set keeps the first ad, so repeated or concurrent calls log
        // an error and return false.
        synchronized(this) {
            if (floatIconAd == null) {
                val ad = MobiFloatIconAd(placementId, options)
                ad.setListener(floatIconAdListener)
                floatIconAd = ad
                return true
            } else {
                Log.e(
                    TAG,
                    "initialize: float icon ad has been initialized! no need to initialize again! placement=$placementId"
                )
            }
        }
        return false
    }

    fun start() {
        floatIconAd?.load()
    }

    override val countLimit: Int get() {
        return DEFAULT_FLOAT_ICON_DAILY_SHOW_COUNT
    }
}

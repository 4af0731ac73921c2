/*
 * Runs one bubble ad in a repeating cycle. initialize creates the MobiBubbleAd and attaches the
 * listener, start triggers the first load, and from then on the listener drives the cycle. A load
 * shows the ad, while a load failure, a display failure or a finished display calls the ad's own
 * delayLoad. A click, or a close that is accepted, waits and then loads again. The daily limit
 * comes from the remote bubble config when one is present, and is three otherwise.
 */
package com.jalterel.mobiad.advertise.bubble

import android.util.Log

import com.jalterel.mobiad.advertise.AdvertiseBaseManager
import com.jalterel.mobiad.common.MobiAdError
import com.jalterel.mobiad.configs.MobiAdGlobalConfig
import com.jalterel.mobiad.utils.MobiAdScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object MobiAdBubbleManager : AdvertiseBaseManager("bubble") {
    private const val DEFAULT_BUBBLE_FLOATING_ROUND_DAILY_COUNT = 3 // 默认同一个广告在同一天最多展示的次数
    /**
     * 3 * 60 * 1000 = 180000 ms, the wait the listener's own delayLoad uses after a click or an
     * accepted close.
     */
    private const val BUBBLE_FLOATING_ROUND_INTERVAL = 3 * 60 * 1000L // 气泡广告循环展示的间隔时间

    private val TAG = MobiAdBubbleManager::class.java.simpleName

    /**
     * This is null until initialize succeeds, and start and every listener callback do nothing
     * while it is null.
     */
    internal var bubbleAd: MobiBubbleAd? = null
    private val bubbleAdListener = object : IMobiBubbleAdListener {
        override fun onAdLoaded(placementId: String) {
            bubbleAd?.show()
        }

        override fun onAdLoadFailed(placementId: String, error: MobiAdError) {
            bubbleAd?.delayLoad()
        }

        override fun onAdDisplayFailed(placementId: String, error: MobiAdError) {
            bubbleAd?.delayLoad()
        }

        override fun onAdDisplayed(placementId: String) {
            // once bubble is displayed, then delay load.
            bubbleAd?.delayLoad()
        }

        override fun onAdClicked(placementId: String) {
            delayLoad()
        }

        override fun onAdClosed(placementId: String) {
            // When updateCloseRecord returns false, no further load is scheduled here and the
            // cycle stops.
            if (updateCloseRecord()) {
                delayLoad()
            }
        }

        private fun delayLoad() {
            MobiAdScope.launch {
                delay(BUBBLE_FLOATING_ROUND_INTERVAL)
                bubbleAd?.load()
            }
        }
    }

    fun initialize(placementId: String): Boolean {
        // Locking on the manager makes the null check and the assignment one step, so concurrent
        // calls create only one ad.
        synchronized(this) {
            if (bubbleAd == null) {
                val ad = MobiBubbleAd(placementId)
                ad.setListener(bubbleAdListener)
                bubbleAd = ad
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
        bubbleAd?.load()
    }

    override val countLimit: Int get() {
        return MobiAdGlobalConfig.apiConfig?.bubble?.dailyCount ?: DEFAULT_BUBBLE_FLOATING_ROUND_DAILY_COUNT
    }

}

/*
 * Runs a reward ad. It downloads the video and image assets, then opens MobiAdView with the
 * placement id and a cache id for the config. The public callbacks fire the matching click, show
 * or close report URLs for the video or image asset. Most of them also hand off to the base class
 * handlers.
 */
package com.jalterel.mobiad.advertise.reward

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.jalterel.mobiad.activity.reward.MobiAdView
import com.jalterel.mobiad.advertise.BaseMobiAd
import com.jalterel.mobiad.advertise.MobiAdConfig
import com.jalterel.mobiad.advertise.MobiAdConfigResponse
import com.google.gson.Gson

class MobiRewardAd(placementId: String) : BaseMobiAd<MobiRewardAdMaterials, MobiRewardAdListener>(placementId) {

    private val TAG = "${MobiRewardAd::class.java.simpleName}[${placementId}]"
    override suspend fun onAdConfigFetched(adConfig: MobiAdConfig<MobiRewardAdMaterials>): Boolean {
        // Null URLs are passed through as is, and the download result becomes the fetch result.
        return downloadAssets(listOf(adConfig.materials?.video?.url, adConfig.materials?.image?.url))
    }

    override suspend fun doShowAd(activity: Activity, adConfig: MobiAdConfig<MobiRewardAdMaterials>): Boolean {
        val intent = Intent(activity, MobiAdView::class.java)
        intent.putExtra("placementId", placementId)
        // Only the integer id from MobiAdCacheCenter travels in the intent, and a default getCache
        // call removes the entry, so it can be read once.
        intent.putExtra("adConfig", MobiAdCacheCenter.cacheObject(adConfig))
        activity.startActivity(intent)
        // Returns true once the activity is started, before anything is displayed.
        return true
    }

    fun onRewardAdClicked(activity: Activity, adConfig: MobiAdConfig<MobiRewardAdMaterials>, clickType: ClickType) {
        when (clickType) {
            ClickType.Video -> {
                reportEvent(adConfig.materials?.video?.reports?.click)
            }
            ClickType.Image -> {
                reportEvent(adConfig.materials?.image?.reports?.click)
            }
        }
        // The asset-specific click report is sent before the base click handling.
        onAdClicked(adConfig, activity)
    }

    override fun onAdDisplayed(adConfig: MobiAdConfig<MobiRewardAdMaterials>) {
        reportEvent(adConfig.materials?.video?.reports?.show)
        super.onAdDisplayed(adConfig)
    }

    override fun onAdClosed(adConfig: MobiAdConfig<MobiRewardAdMaterials>) {
        reportEvent(adConfig.materials?.video?.reports?.close)
        super.onAdClosed(adConfig)
    }

    fun onVideoPlayFinish(adConfig: MobiAdConfig<MobiRewardAdMaterials>) {
        // Sends the same video close report that onAdClosed sends.
        reportEvent(adConfig.materials?.video?.reports?.close)
    }

    fun onStaticImageShow(adConfig: MobiAdConfig<MobiRewardAdMaterials>) {
        reportEvent(adConfig.materials?.image?.reports?.show)
    }

    override fun onLandingPageLeaveApp() {
        // Exceptions from the listener are logged and not rethrown.
        try {
            cachedListener?.onLeaveApp(placementId)
        } catch (e: Exception) {
            Log.e(TAG, "onLandingPageLeaveApp: ", e)
        }
    }

    override fun onResetState() {

    }


    override fun onParseMobiAdResponse(response: String): MobiAdConfigResponse<MobiRewardAdMaterials> {
        return Gson().fromJson(response, MobiRewardAdConfigResponse::class.java)
    }

    class MobiRewardAdConfigResponse : MobiAdConfigResponse<MobiRewardAdMaterials>()

    enum class ClickType {
        Video,
        Image
    }
}

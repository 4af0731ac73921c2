/*
 * An activity that looks up the reward ad and its config in two in-memory registries, using the
 * ids in its intent, and hands both to showMaterial. It then reports display, clicks, video end
 * and close back to the MobiRewardAd. The CountDownView's listener swaps the countdown for the
 * close view, and tapping the close view reports the close and finishes.
 */
package com.jalterel.mobiad.activity.reward

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.jalterel.mobiad.R
import com.jalterel.mobiad.advertise.MobiAdCenter
import com.jalterel.mobiad.advertise.MobiAdConfig
import com.jalterel.mobiad.advertise.reward.MobiAdCacheCenter
import com.jalterel.mobiad.advertise.reward.MobiRewardAd
import com.jalterel.mobiad.advertise.reward.MobiRewardAdMaterials
import com.jalterel.mobiad.utils.MobiAssets

/**
 * The reward ad's screen, started by MobiRewardAd.doShowAd with the placement id and the
 * MobiAdCacheCenter id of the config. Plays the cached video, or shows the cached image, and
 * counts down materials.time seconds before the close control shows. When it cannot show, it
 * frees the placement and finishes.
 */
class MobiAdView : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mobi_ad_view)
        val placementId = intent.getStringExtra("placementId").orEmpty()
        // This id must match the one put in the intent. A missing extra reads as 0.
        val adConfig = MobiAdCacheCenter.getCacheOf<MobiAdConfig<MobiRewardAdMaterials>>(intent.getIntExtra("adConfig", 0))
        val mobiAd = MobiAdCenter.getMobiAdOf<MobiRewardAd>(placementId)
        // The checks run left to right, so showMaterial binds views only after both lookups
        // succeed. Any failure drops the placement from MobiAdCenter before finishing.
        if (mobiAd == null || adConfig == null || !showMaterial(mobiAd, adConfig)) {
            Log.e(TAG, "onCreate: cannot show placement=>[$placementId]")
            MobiAdCenter.removeMobiAd(placementId)
            finish()
            return
        }
        // This is reported only once a material is on screen, so a failed show never counts as
        // displayed.
        mobiAd.onAdDisplayed(adConfig)

        val closeView = findViewById<View>(R.id.view_close)!!
        closeView.setOnClickListener {
            mobiAd.onAdClosed(adConfig)
            finish()
        }
        findViewById<CountDownView>(R.id.count_down)!!.run {
            // Null materials give 0, so the listener runs at once and the close view appears
            // without waiting.
            setCountdownTime(adConfig.materials?.time ?: 0)
            setCountDownListener {
                visibility = View.INVISIBLE
                closeView.visibility = View.VISIBLE
            }
            startCountDown()
        }
    }

    /**
     * The video when it is cached, else the image when it is cached; false when neither is.
     */
    private fun showMaterial(mobiAd: MobiRewardAd, adConfig: MobiAdConfig<MobiRewardAdMaterials>): Boolean {
        // Null materials or missing urls read as empty strings and fail the isNotEmpty checks
        // below.
        val video = adConfig.materials?.video?.url.orEmpty()
        val image = adConfig.materials?.image?.url.orEmpty()
        // Video wins over image: when both are cached, only the video is shown and
        // onStaticImageShow is not called.
        if (video.isNotEmpty() && MobiAssets.hasCache(video)) {
            findViewById<VideoView>(R.id.video_view)!!.run {
                visibility = View.VISIBLE
                setOnClickListener { mobiAd.onRewardAdClicked(this@MobiAdView, adConfig, MobiRewardAd.ClickType.Video) }
                setOnCompletionListener { mobiAd.onVideoPlayFinish(adConfig) }
                setVideoPath(MobiAssets.getUrlCacheFilePath(video))
                start()
            }
            return true
        }
        if (image.isNotEmpty() && MobiAssets.hasCache(image)) {
            findViewById<ImageView>(R.id.image_view)!!.run {
                visibility = View.VISIBLE
                setOnClickListener { mobiAd.onRewardAdClicked(this@MobiAdView, adConfig, MobiRewardAd.ClickType.Image) }
                // The bitmap is decoded on the main thread from the cached file. If decodeFile
                // cannot read it, it returns null, the view stays blank, and this branch still
                // returns true.
                setImageBitmap(BitmapFactory.decodeFile(MobiAssets.getUrlCacheFilePath(image)))
            }
            mobiAd.onStaticImageShow(adConfig)
            return true
        }
        return false
    }

    companion object {
        private val TAG = MobiAdView::class.java.simpleName
    }
}

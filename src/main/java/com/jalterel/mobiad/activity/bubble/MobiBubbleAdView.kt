/*
 * Shows a bubble ad image taken from the local asset cache and floats it across the screen for a
 * fixed time. initialize stores the placement and config and looks up the matching ad object. It
 * then swaps in the image on the Activity's UI thread and, only if that worked, starts the
 * floating animator set on the main thread. The nested listener ties the animator to the ad
 * callbacks: a natural end hides the image and reports a close, while a tap cancels the animator
 * and reports only a click. The displayed event fires once per view instance.
 */
package com.jalterel.mobiad.activity.bubble

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.jalterel.mobiad.R
import com.jalterel.mobiad.advertise.MobiAdCenter
import com.jalterel.mobiad.advertise.MobiAdConfig
import com.jalterel.mobiad.advertise.MobiAdImageMaterialAsset
import com.jalterel.mobiad.advertise.bubble.MobiBubbleAd
import com.jalterel.mobiad.utils.AnimationUtils
import com.jalterel.mobiad.utils.MobiAssets
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

internal class MobiBubbleAdView(context: Context) : FrameLayout(context) {

    companion object {
        private val TAG = MobiBubbleAdView::class.java.simpleName

        /**
         * Passed with BUBBLE_FLOATING_LENGTH_PER_PERIOD to AnimationUtils.createSinAnimatorSet to
         * shape the floating path.
         */
        private const val BUBBLE_FLOATING_PERIOD_PER_ROUND = 4
        private const val BUBBLE_FLOATING_LENGTH_PER_PERIOD = 0.15F

        /**
         * In milliseconds, so the bubble floats for 15 seconds before onAnimationEnd reports the
         * ad as closed.
         */
        private const val BUBBLE_FLOATING_DURATION = 15_000L
    }

    private var placementId: String? = ""

    private var gifImageView: GifImageView? = null

    private var mobiAd: MobiBubbleAd? = null

    private var adConfig: MobiAdConfig<MobiAdImageMaterialAsset>? = null

    /**
     * Latch for the displayed event; it is never reset, so initializing the same view again does
     * not report the material a second time.
     */
    private var materialDisplayed = false

    private val animatorListener = AnimatorListener(this)

    init {
        inflate(context, R.layout.bubble, this)
        initComponents()
    }

    private class AnimatorListener(private val owner: MobiBubbleAdView) :
        Animator.AnimatorListener {

        // the running bubble animator, cancelled when the bubble is clicked.
        private var animatingAnimator: Animator? = null

        /**
         * Set by a tap so the cancel and end callbacks that follow skip onAdClosed; a tapped
         * bubble reports a click but no close.
         */
        private var isClickClose = false
        fun setAnimator(animator: Animator) {
            animatingAnimator = animator
        }

        private fun closeAnimate() {
            try {
                if (!isClickClose) {
                    owner.gifImageView?.visibility = View.GONE
                    owner.mobiAd!!.onAdClosed(owner, owner.adConfig!!, 0)
                }
            } catch (e: Exception) {
                Log.e(
                    TAG, "closeAnimate: config=>[${owner.adConfig}]",
                    e
                )
            }
        }

        private fun resetState() {
            animatingAnimator = null
            isClickClose = false
        }

        override fun onAnimationStart(animator: Animator) {
            owner.gifImageView?.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animator: Animator) {
            closeAnimate()
            resetState()
        }

        override fun onAnimationCancel(animator: Animator) {
            closeAnimate()
        }

        override fun onAnimationRepeat(animator: Animator) {
        }

        fun onBubbleClicked() {
            try {
                isClickClose = true
                // The field is cleared before cancel() so a second tap cannot cancel again. A tap
                // with no running animator still reports a click and leaves isClickClose set until
                // the next animation ends.
                animatingAnimator.also {
                    animatingAnimator = null
                    it?.cancel()
                }
                // A null mobiAd or adConfig throws here; the catch logs the config as JSON instead
                // of crashing.
                owner.mobiAd!!.onAdClicked(owner, owner.adConfig!!, 0)
            } catch (e: Exception) {
                Log.e(
                    TAG, "onBubbleClicked: config=>[${owner.adConfig?.let {
                        Gson().toJson(
                            it
                        )
                    }}]",
                    e
                )
            }
        }
    }

    private fun getMaterials(): MobiAdImageMaterialAsset? {
        return adConfig?.materials
    }

    private fun initComponents() {
        // If the layout has no gif_view, gifImageView stays null: updateImageView does nothing and
        // runTransition returns false.
        gifImageView = findViewById<GifImageView?>(R.id.gif_view)?.apply {
            setOnClickListener {
                animatorListener.onBubbleClicked()
            }
        }
    }

    /**
     * Initialize the advertise view with ad config for bubble image advertise display.
     *
     * @param placementId : placement id.
     * @param adConfig: the bubble image materials.
     * @return Returns `true` if the UI was updated and the transition started, `false` otherwise.
     */
    suspend fun initialize(
        placementId: String?,
        adConfig: MobiAdConfig<MobiAdImageMaterialAsset>?
    ): Boolean {
        this.placementId = placementId
        this.adConfig = adConfig

        // A null placement id is looked up as an empty string. A missing ad gives null, but an ad
        // of another type throws ClassCastException out of initialize.
        mobiAd = MobiAdCenter.getMobiAd(placementId.orEmpty()) as MobiBubbleAd?
        if (!updateUi()) {
            return false
        }
        return runTransition()
    }

    /**
     * Updates the user interface with materials from ad config asset.
     *
     * @return Returns `true` if the UI update was successful, `false` otherwise.
     */
    private suspend fun updateUi(): Boolean {
        // Fails early when there is no config or the config has no materials.
        val materials = getMaterials() ?: return false

        val currentContext = context
        // runOnUiThread is only available on an Activity, so any other context fails the update.
        if (currentContext !is Activity) {
            return false
        }

        // The image must already be in the MobiAssets cache; nothing is downloaded here.
        if (!MobiAssets.hasCache(materials.image)) {
            Log.e(TAG, "updateImageView: image uri cache dose NOT exist! image=>[${materials.image}]")
            return false
        }
        // Suspends until the UI-thread block runs; each branch resumes exactly once. A GifDrawable
        // that cannot be opened throws and yields false.
        return suspendCoroutine { continuation ->
            currentContext.runOnUiThread {
                try {
                    updateImageView(materials.image)
                    onImageViewUpdated()
                    continuation.resume(true)
                } catch (e: Exception) {
                    Log.e(TAG, "startTransition: ", e)
                    continuation.resume(false)
                }
            }
        }
    }

    /**
     * Updates the imageView from the cache file.
     * @param imageUri The URI of the image to be displayed.
     */
    private fun updateImageView(imageUri: String) {
        gifImageView?.let {
            val cacheFilePath = MobiAssets.getUrlCacheFilePath(imageUri)
            // The decoder is picked by a ".gif" substring anywhere in the cache path, so
            // "a.gif.tmp" is also opened as a GIF.
            val isGif = cacheFilePath.indexOf(".gif") >= 0
            if (!isGif) {
                // BitmapFactory.decodeFile returns null for an unreadable file, which leaves the
                // view blank without raising an error.
                it.setImageBitmap(BitmapFactory.decodeFile(cacheFilePath))
            } else {
                it.setImageDrawable(GifDrawable(cacheFilePath))
            }
        }
    }

    /**
     * Runs the floating animation on the bubble image view.
     *
     * @return Returns `true` if the transition was successfully started, or `false` otherwise.
     */
    private suspend fun runTransition(): Boolean {
        val imageView = gifImageView ?: return false
        // The animator is started from MainScope so it runs on the main thread; a null animator
        // set from createSinAnimatorSet resumes with false.
        return suspendCoroutine { continuation ->
            MainScope().launch {
                try {
                    continuation.resume(
                        AnimationUtils.createSinAnimatorSet(
                            imageView,
                            BUBBLE_FLOATING_PERIOD_PER_ROUND,
                            BUBBLE_FLOATING_LENGTH_PER_PERIOD
                        )?.let {
                            // Saved before start() so a tap during the flight can cancel this
                            // exact animator.
                            animatorListener.setAnimator(it)
                            it.setDuration(BUBBLE_FLOATING_DURATION)
                            // Attached before start() so onAnimationStart makes the image visible.
                            it.addListener(animatorListener)
                            it.start()
                            true
                        } ?: false
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "runTransition: ", e)
                    continuation.resume(false)
                }
            }
        }
    }

    private fun onImageViewUpdated() {
        if (updateMaterialDisplayStatus()) {
            // Nothing is reported when no ad object was found for the placement.
            mobiAd?.onMaterialDisplayed(adConfig!!, 0)
        }
    }

    private fun updateMaterialDisplayStatus(): Boolean {
        if (materialDisplayed) {
            // material displayed event already be triggered.
            return false
        } else {
            materialDisplayed = true
            return true
        }
    }
}

package com.jalterel.mobiad

import android.app.Activity
import com.jalterel.mobiad.advertise.bubble.MobiAdBubbleManager
import com.jalterel.mobiad.advertise.floaticon.MobiAdFloatIconManager
import com.jalterel.mobiad.advertise.floaticon.MobiFloatIconAdOptions
import com.jalterel.mobiad.configs.MobiAdGlobalConfig
import com.jalterel.mobiad.configs.SdkInitConfig
import com.jalterel.mobiad.utils.AliYunReport
import com.jalterel.mobiad.utils.MobiAssets

/**
 * Entry point for hosts. Each start call returns silently when its manager's initialize reports
 * false, so nothing is shown and no error reaches the caller.
 */
object MobiAdSdk {

    /**
     * Initialize global configuration for the MobiAd SDK.
     *
     * This method sets up global settings required by the SDK.
     * It should be called once, typically at the application's startup,
     * before any other MobiAd SDK calls.
     *
     * @param activity The Activity used for SDK initialization.
     * @param sdkInitConfig SDK initialization configs.
     */
    fun initSdk(activity: Activity, sdkInitConfig: SdkInitConfig) {
        try {
            // Runs before asset and report setup. If it throws, the later steps are skipped and
            // the failure is only reported, not rethrown.
            MobiAdGlobalConfig.initConfig(activity, sdkInitConfig)
            MobiAssets.initialize(activity)
            AliYunReport.initialize()
        } catch (e: Exception) {
            // A null message is sent as the text "null" rather than dropped.
            AliYunReport.report("init", e.message.toString())
        }
    }

    /**
     * Initializes the float icon view and starts it.
     *
     * This method sets up and initializes the `MobiAdFloatIconManager` with
     * the specified float icon ID and options. If initialization is successful,
     * it starts the manager.
     *
     * @param placementId The unique identifier for the float icon.
     * @param floatIconOptions Optional configuration settings for the float icon. Can be provided to customize
     * appearance and behavior, or set to null to use default settings.
     */
    fun startShowFloatIcon(
        placementId: String,
        floatIconOptions: MobiFloatIconAdOptions? = null
    ) {
        // start runs only after a successful initialize.
        if (MobiAdFloatIconManager.initialize(placementId, floatIconOptions)) {
            MobiAdFloatIconManager.start()
        }
    }

    /**
     * Start to show the bubble.
     *
     * This method should be called whenever needed to display the bubble
     * associated with the specified bubble ID.
     *
     * @param placementId The unique ID of the bubble.
     */
    fun startShowBubble(placementId: String) {
        // Same gate as the float icon: a false initialize leaves the bubble unstarted.
        if (MobiAdBubbleManager.initialize(placementId)) {
            MobiAdBubbleManager.start()
        }
    }
}

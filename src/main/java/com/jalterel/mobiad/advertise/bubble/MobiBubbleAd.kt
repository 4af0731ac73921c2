/*
 * Adapts the shared CommonMobiAd flow to a bubble ad whose config carries a single image material.
 * It parses the server response with Gson into its own response type and builds a MobiBubbleAdView
 * for display. It also converts between that single material and the list form the base class
 * works with. Closing never asks for a reload from here.
 */
package com.jalterel.mobiad.advertise.bubble

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.jalterel.mobiad.activity.bubble.MobiBubbleAdView
import com.jalterel.mobiad.advertise.CommonMobiAd
import com.jalterel.mobiad.advertise.MobiAdConfig
import com.jalterel.mobiad.advertise.MobiAdConfigResponse
import com.jalterel.mobiad.advertise.MobiAdImageMaterialAsset
import com.google.gson.Gson

class MobiBubbleAd(placementId: String) :
    CommonMobiAd<MobiAdImageMaterialAsset, IMobiBubbleAdListener>(placementId) {
    class MobiBubbleAdConfigResponse :
        MobiAdConfigResponse<MobiAdImageMaterialAsset>()

    override suspend fun createView(
        activity: Activity,
        parentView: ViewGroup,
        adConfig: MobiAdConfig<MobiAdImageMaterialAsset>
    ): View? {
        val view = MobiBubbleAdView(activity)
        /**
         * If initialize rejects the config, the view is removed from parentView and null is
         * returned, so nothing is shown.
         */
        return if (view.initialize(placementId, adConfig)) {
            view
        } else {
            parentView.removeView(view)
            null
        }
    }

    override fun onParseMobiAdResponse(response: String): MobiBubbleAdConfigResponse {
        return Gson().fromJson(response, MobiBubbleAdConfigResponse::class.java)
    }

    override fun canReloadOnClose(): Boolean {
        return false
    }

    override fun getAssets(adConfig: MobiAdConfig<MobiAdImageMaterialAsset>): List<MobiAdImageMaterialAsset>? {
        // The single material becomes a one-item list; null materials give null.
        return adConfig.materials?.let {
            listOf(it)
        }
    }

    override fun setAssets(adConfig: MobiAdConfig<MobiAdImageMaterialAsset>, assets: List<MobiAdImageMaterialAsset>) {
        // Only the first asset is kept, and an empty list sets materials to null.
        adConfig.materials = assets.firstOrNull()
    }
}

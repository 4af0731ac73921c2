/*
 * Shows a floating icon ad at a position given as fractions of the screen, measured from the
 * top-right corner. The JSON config is parsed with Gson into a response whose materials are
 * MobiFloatIconAdMaterials. The asset list inside those materials is exposed to the base class for
 * reading and replacing. The view is built in createView, which returns null when the view fails
 * to initialize.
 */
package com.jalterel.mobiad.advertise.floaticon

import android.app.Activity
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.jalterel.mobiad.activity.floaticon.MobiFloatIconAdView
import com.jalterel.mobiad.advertise.CommonMobiAd
import com.jalterel.mobiad.advertise.MobiAdConfig
import com.jalterel.mobiad.advertise.MobiAdConfigResponse
import com.jalterel.mobiad.advertise.MobiAdImageMaterialAsset
import com.jalterel.mobiad.utils.DisplayUtils
import com.google.gson.Gson

class MobiFloatIconAd(placementId: String, private val options: MobiFloatIconAdOptions?): CommonMobiAd<MobiFloatIconAdMaterials, IMobiFloatIconAdListener>(placementId) {

    override fun canReloadOnClose(): Boolean {
        return false
    }
    override fun getAssets(adConfig: MobiAdConfig<MobiFloatIconAdMaterials>): List<MobiAdImageMaterialAsset>? {
        return adConfig.materials?.assets
    }

    override fun setAssets(
        adConfig: MobiAdConfig<MobiFloatIconAdMaterials>,
        assets: List<MobiAdImageMaterialAsset>
    ) {
        // If materials is null the new assets are silently dropped.
        adConfig.materials?.assets = assets
    }

    override suspend fun createView(
        activity: Activity,
        parentView: ViewGroup,
        adConfig: MobiAdConfig<MobiFloatIconAdMaterials>
    ): View? {
        val adView = MobiFloatIconAdView(activity)
        // Margins default to 0.1, and the right margin becomes an x fraction, so 0.1 gives 0.9 of
        // the width; the result may be null, as the next lines check.
        val point = DisplayUtils.percent2px(PointF(1 - (options?.marginRight ?: 0.1f), options?.marginTop ?: 0.1f))
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Subtracting layoutWidth puts the icon's right edge, not its left edge, at the computed
        // point; with no point the icon sits at x 0.
        adView.x = (if (point == null) 0 else point.x - adView.layoutWidth).toFloat()
        adView.y = point?.y ?: 0f
        adView.layoutParams = layoutParams
        return if (adView.initialize(placementId, adConfig)) adView else null
    }

    override fun onParseMobiAdResponse(response: String): MobiAdConfigResponse<MobiFloatIconAdMaterials> {
        // Gson keeps the materials type through the concrete subclass below, because the generic
        // parameter is fixed in its superclass.
        return Gson().fromJson(response, MobiFloatIconAdConfigResponse::class.java)
    }

    class MobiFloatIconAdConfigResponse: MobiAdConfigResponse<MobiFloatIconAdMaterials>()
}

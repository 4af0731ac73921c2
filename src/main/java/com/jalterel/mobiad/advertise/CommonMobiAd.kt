/*
 * Serves as the base for image-material ads. After a config fetch it caches the asset images, then
 * attaches the created view to the activity's root view and reports show, click and close events
 * per material. Show is reported once per material index until onResetState clears the records.
 * Click and close report and notify only while the ad is still registered in MobiAdCenter, which
 * also removes its view on the UI thread, so a second click or close does nothing.
 */
package com.jalterel.mobiad.advertise

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup

abstract class CommonMobiAd <TMobiAdMaterials, TListener : IMobiAdListener> (
		placementId: String
): BaseMobiAd<TMobiAdMaterials, TListener>(placementId) {
	internal val TAG = "${CommonMobiAd::class.java.simpleName}[${placementId}]"

	private val materialDisplayRecords = DisplayRecords()

	override fun onResetState() {
		materialDisplayRecords.clear()
	}

	private fun getMaterialReports(
			adConfig: MobiAdConfig<TMobiAdMaterials>,
			materialIndex: Int
	): MobiAdReport? {
		// Returns null when there are no assets or the index is past the end, for example index 3
		// with 3 assets.
		return getAssets(adConfig)?.let { assets ->
			if (materialIndex < assets.size) {
				assets[materialIndex].reports
			} else {
				null
			}
		}
	}

	fun onMaterialDisplayed(adConfig: MobiAdConfig<TMobiAdMaterials>, materialIndex: Int) {
		// update returns true only the first time an index is seen, so repeated displays of
		// material 0 report show once.
		if (materialDisplayRecords.update(materialIndex)) {
			reportEvent(getMaterialReports(adConfig, materialIndex)?.show)
		}
	}

	private fun removeMobiAd(displayingView: View): Boolean {
		return MobiAdCenter.removeMobiAd(placementId)
			.also {
				if (it) {
					removeView(displayingView)
				}
			}
	}

	private fun removeView(displayingView: View) {
		activity?.run {
			runOnUiThread {
				window.decorView.rootView
					?.run {
						if (this is ViewGroup) {
							removeView(displayingView)
						}
					}
			}
		}
	}


	open fun onAdClicked(
		displayingView: View,
		adConfig: MobiAdConfig<TMobiAdMaterials>,
		materialIndex: Int
	) {
		if (removeMobiAd(displayingView)) {
			reportEvent(getMaterialReports(adConfig, materialIndex)?.click)

			onAdClicked(adConfig)
		}
	}

	open fun onAdClosed(
		displayingView: View,
		adConfig: MobiAdConfig<TMobiAdMaterials>,
		materialIndex: Int
	) {
		if (removeMobiAd(displayingView)) {
			reportEvent(getMaterialReports(adConfig, materialIndex)?.close)

			onAdClosed(adConfig)
		}
	}

	abstract fun getAssets(adConfig: MobiAdConfig<TMobiAdMaterials>): List<MobiAdImageMaterialAsset>?

	override suspend fun onAdConfigFetched(adConfig: MobiAdConfig<TMobiAdMaterials>): Boolean {
		return getAssets(adConfig)
			?.run {
				downloadAssets(map { it.image }) { assetsSuccess ->
					val succeedAssets = filter { assetsSuccess[it.image]?: false }
					if (succeedAssets.isNotEmpty()) {
						if (succeedAssets.size != size) {
							setAssets(adConfig, succeedAssets)
						}
						true
					} else {
						Log.e(TAG, "onAdConfigFetched: cache assets fail!")
						false
					}
				}
			}
			?: false.also {
				Log.d(TAG, "onAdConfigFetched: no assets found in mobiad config")
			}
	}

	protected abstract suspend fun createView(
			activity: Activity,
			parentView: ViewGroup,
			adConfig: MobiAdConfig<TMobiAdMaterials>
	): View?

	override suspend fun doShowAd(
			activity: Activity,
			adConfig: MobiAdConfig<TMobiAdMaterials>
	): Boolean {
		// The view is added straight to the decor view's root, and if that root is not a ViewGroup
		// the ad is not shown.
		activity.window.decorView.rootView
			.run {
				if (this !is ViewGroup) {
					Log.e(TAG, "doShowAd: invalid parent view!")
					return false
				}

				return createView(activity, this, adConfig)
						?.let { view ->
							addView(view)
							true
						}
						?: false
			}
	}

	protected abstract fun setAssets(adConfig: MobiAdConfig<TMobiAdMaterials>, assets: List<MobiAdImageMaterialAsset>)
}

/*
 * Describes one image material by its image key and its event reports.
 */
package com.jalterel.mobiad.advertise

open class MobiAdImageMaterialAsset {
	var image: String = ""
	var reports: MobiAdReport? = null
}

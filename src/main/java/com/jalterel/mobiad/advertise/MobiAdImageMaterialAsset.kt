package com.jalterel.mobiad.advertise

/**
 * image defaults to empty. It also serves as the key into the download results.
 */
internal open class MobiAdImageMaterialAsset {
	var image: String = ""
	var reports: MobiAdReport? = null
}

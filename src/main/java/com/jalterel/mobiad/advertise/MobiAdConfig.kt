/*
 * Holds an ad's materials, of a caller-chosen type, and its landing asset.
 */
package com.jalterel.mobiad.advertise

class MobiAdConfig <TMaterial>{
	var materials: TMaterial? = null
	var landing: MobiAdLandingAsset? = null
}

/*
 * Holds a float icon ad's interval value and its image assets.
 */
package com.jalterel.mobiad.advertise.floaticon

import com.jalterel.mobiad.advertise.MobiAdImageMaterialAsset

class MobiFloatIconAdMaterials {
    var interval: Long = 0
    var assets: List<MobiAdImageMaterialAsset>? = null
}

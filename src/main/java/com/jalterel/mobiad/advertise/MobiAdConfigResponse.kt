/*
 * Specializes the API response wrapper to carry a MobiAdConfig of the given materials.
 */
package com.jalterel.mobiad.advertise

open class MobiAdConfigResponse<TMobiAdMaterials> : MobiAdApiResponse<MobiAdConfig<TMobiAdMaterials>>()

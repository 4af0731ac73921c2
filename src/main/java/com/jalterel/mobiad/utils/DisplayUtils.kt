/*
 * Converts between dp, px and screen fractions using the display metrics of the activity held in
 * MobiAdGlobalConfig. With no activity, dp2px and px2dp return 0f and the other functions return
 * null.
 */
package com.jalterel.mobiad.utils

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import com.jalterel.mobiad.configs.MobiAdGlobalConfig

object DisplayUtils {
    private fun getContext(): Context? {
        return MobiAdGlobalConfig.activity
    }

    fun getDisplayMetrics(): DisplayMetrics? {
        return getContext()?.resources?.displayMetrics
    }

    private fun getDensity(): Float? {
        return getDisplayMetrics()?.density
    }

    fun dp2px(dp: Float): Float {
        return getDensity()?.let { dp * it } ?: 0f
    }

    fun px2dp(px: Float): Float {
        return getDensity()?.let { px / it } ?: 0f
    }

    /**
     * Takes screen fractions, so (0.5, 0.25) on a 1080 by 1920 screen gives (540, 480).
     */
    fun percent2px(percentPos: PointF): PointF? {
        return getDisplayMetrics()?.run {
            PointF(
                percentPos.x * widthPixels,
                percentPos.y * heightPixels
            )
        }
    }
}

/*
 * Optional right and top margins, as screen fractions, for the icon.
 */
package com.jalterel.mobiad.advertise.floaticon

class MobiFloatIconAdOptions {
    //    屏幕右边边距占比
    var marginRight: Float? = null

    //    屏幕顶部边距占比
    var marginTop: Float? = null
}

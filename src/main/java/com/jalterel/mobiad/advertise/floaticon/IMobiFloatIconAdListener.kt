/*
 * Marker listener type for float icon ads, adding nothing to IMobiAdListener.
 */
package com.jalterel.mobiad.advertise.floaticon

import com.jalterel.mobiad.advertise.IMobiAdListener

interface IMobiFloatIconAdListener : IMobiAdListener

/*
 * Marker listener type for bubble ads, adding nothing to IMobiAdListener.
 */
package com.jalterel.mobiad.advertise.bubble

import com.jalterel.mobiad.advertise.IMobiAdListener

interface IMobiBubbleAdListener : IMobiAdListener

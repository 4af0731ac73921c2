/*
 * Holds the SDK config; bubble stays null unless parsed data or the default loader sets it.
 */
package com.jalterel.mobiad.configs.api

class MobiAdSdkConfig {
    var bubble: MobiBubbleAdConfig? = null
}

/*
 * Bubble ad settings, with a daily count of 3 unless the config sets another.
 */
package com.jalterel.mobiad.configs.api

class MobiBubbleAdConfig {
    var dailyCount = 3
}

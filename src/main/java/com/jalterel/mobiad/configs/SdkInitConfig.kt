package com.jalterel.mobiad.configs

/*
 * Description: SDK初始化配置类
 */
class SdkInitConfig(appKey: String) {

    var appKey: String = ""

    var language: String = ""

    var debugMode: Boolean = false

    /**
     * Copies the constructor value into the mutable property.
     */
    init {
        this.appKey = appKey
    }
}

/*
 * Init settings; an empty language is later filled in from the activity's locale.
 */
package com.jalterel.mobiad.configs

/*
 * Description: SDK初始化配置类
 */
class SdkInitConfig(var appKey: String) {

    var language: String = ""

    var debugMode: Boolean = false
}

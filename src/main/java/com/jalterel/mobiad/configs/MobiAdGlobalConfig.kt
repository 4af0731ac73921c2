/*
 * Holds SDK-wide state in a singleton. initConfig keeps a weak reference to the activity and
 * stores the init settings, then rejects an empty app key and fills in a missing language from the
 * activity's locale. Only if both checks pass does it start loading the remote API config in the
 * background. appKey, language and debugMode read through the stored settings, so reading them
 * before initConfig throws. User, device and client info are each loaded once, on first access.
 */
package com.jalterel.mobiad.configs

import android.app.Activity
import android.os.Build
import android.util.Log

import com.jalterel.mobiad.configs.api.MobiAdApiConfigLoader
import com.jalterel.mobiad.configs.api.MobiAdSdkConfig
import com.jalterel.mobiad.runtime.client.MobiAdClient
import com.jalterel.mobiad.runtime.client.MobiAdClientLoader
import com.jalterel.mobiad.runtime.device.MobiAdDevice
import com.jalterel.mobiad.runtime.device.MobiAdDeviceLoader
import com.jalterel.mobiad.runtime.user.MobiAdUser
import com.jalterel.mobiad.runtime.user.MobiAdUserLoader
import com.jalterel.mobiad.utils.MobiAdScope

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.launch

/*
 * Description:SDK全局配置类
 */
object MobiAdGlobalConfig {

    private val TAG = MobiAdGlobalConfig::class.java.simpleName

    /**
     * Weak so the SDK does not keep the activity alive; activity returns null once the activity is
     * collected.
     */
    private var activityRef: WeakReference<Activity> = WeakReference(null)

    val activity: Activity?
        get() = activityRef.get()

    private lateinit var sdkConfig: SdkInitConfig

    val debugMode: Boolean get() = sdkConfig.debugMode

    // APP KEY
    val appKey: String get() = sdkConfig.appKey

    // 系统当前语言
    val language: String get() = sdkConfig.language

    // API远程配置
    var apiConfig: MobiAdSdkConfig? = null

    /**
     * 用户信息
     */
    val user: MobiAdUser by lazy {
        MobiAdUserLoader.getUser()
    }

    /**
     * 设备信息
     */
    val device: MobiAdDevice by lazy {
        MobiAdDeviceLoader.loadDevice()
    }

    /**
     * 客户端信息
     */
    val client: MobiAdClient by lazy {
        MobiAdClientLoader.loadClient()
    }

    /**
     * 初始化配置
     * @return Boolean 初始化是否成功
     */
    fun initConfig(activity: Activity, sdkInitConfig: SdkInitConfig): Boolean {
        activityRef = WeakReference(activity)
        // Must be stored before parseConfig, which reads appKey and language through it.
        sdkConfig = sdkInitConfig
        val isSucceed = parseConfig()
        if (isSucceed) {
            startLoadConfigs()
        }
        return isSucceed
    }

    /**
     * 解析配置数据
     */
    private fun parseConfig(): Boolean {
        if (appKey.isEmpty()) {
            Log.e(TAG, "parseConfig: appKey cannot be NULL!")
            return false
        }

        if (!initLanguage()) {
            return false
        }
        return true
    }

    /**
     * 设置语言信息
     */
    private fun initLanguage(): Boolean {
        // 用户设置可以覆盖系统当前语言
        if (sdkConfig.language.isNotEmpty()) {
            return true
        }

        val locale = getLocale() ?: run {
            Log.e(TAG, "initLanguage: load locale fail!")
            return false
        }
        // Example: locale language "EN" and country "us" give "en_US"; this writes into the
        // caller's SdkInitConfig object.
        sdkConfig.language = "${locale.language.lowercase()}_${locale.country.uppercase()}"
        return true
    }

    /**
     * 开启SDK配置项加载
     */
    private fun startLoadConfigs() {
        // apiConfig stays null until this coroutine finishes, so readers must handle null.
        MobiAdScope.launch {
            val apiConfigLoader = MobiAdApiConfigLoader()
            apiConfig = apiConfigLoader.loadConfig()
        }
    }

    @Suppress("DEPRECATION")
    private fun getLocale(): Locale? {
        // With no activity held this returns null, which makes initLanguage fail.
        val ctx = activity ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ctx.resources.configuration.locales.get(0)
        } else {
            ctx.resources.configuration.locale
        }
    }
}

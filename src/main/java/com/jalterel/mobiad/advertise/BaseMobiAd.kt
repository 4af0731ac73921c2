/*
 * Loads, shows and tracks one ad placement: load() claims the loading state, fetches a config
 * through the requester in MobiAdScope, lets the subclass accept it in onAdConfigFetched and
 * stores it, and show() takes that stored config once, registers the ad with MobiAdCenter and runs
 * doShowAd on the main thread. The lifecycle callbacks report to AliYunReport, forward to
 * cachedListener and, after a load or display failure, schedule a reload. _loadedConfig and
 * _loading are shared between these paths and are changed only while holding the lock on this.
 * Landing pages open through WebViewCenter, and their events are reported at most once per load.
 */
package com.jalterel.mobiad.advertise

import android.app.Activity
import android.util.Log
import com.jalterel.mobiad.activity.webview.WebViewCenter
import com.jalterel.mobiad.activity.webview.listener.IWebViewListener
import com.jalterel.mobiad.common.MobiAdError
import com.jalterel.mobiad.common.MobiErrorCode
import com.jalterel.mobiad.configs.MobiAdGlobalConfig
import com.jalterel.mobiad.utils.AliYunReport
import com.jalterel.mobiad.utils.MobiAdScope
import com.jalterel.mobiad.utils.MobiAssets
import com.google.gson.Gson
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("RedundantSuspendModifier", "MemberVisibilityCanBePrivate")
abstract class BaseMobiAd<TMobiAdMaterials, TListener : IMobiAdListener>(protected val placementId: String) {

    companion object {
        /**
         * 300000 ms is 5 minutes, the wait delayLoad uses when no interval is given.
         */
        private const val DELAY_RELOAD_INTERVAL = 300000L
    }

    private val TAG = "${BaseMobiAd::class.java.simpleName}[$placementId]"
    /**
     * Read from the global config on every access, so it can be null at any time and is checked
     * before use.
     */
    protected val activity get() = MobiAdGlobalConfig.activity
    /**
     * A non-null value means a config is loaded and not yet shown; isReady reads it and show
     * consumes it.
     */
    private var _loadedConfig: MobiAdConfig<TMobiAdMaterials>? = null
    private var _loading: Boolean = false
    private val requester = object : MobiAdRequester<TMobiAdMaterials>() {
        override fun parseMobiAdResponse(response: String): MobiAdConfigResponse<TMobiAdMaterials>? {
            // An unparsable body (Gson throws, or gives null for an empty one) is null: code 20000.
            return try { this@BaseMobiAd.onParseMobiAdResponse(response) } catch (e: Exception) { null }
        }
    }
    /**
     * A new instance is created on each real load start, so duplicate event reports are suppressed
     * per load, not for the object's whole life.
     */
    private var reportEventRecords = ReportEventRecords()

    protected var cachedListener: TListener? = null

    val isReady: Boolean get() = _loadedConfig != null

    fun setListener(listener: TListener) {
        cachedListener = listener
    }

    /**
     * 加载广告配置
     */
    fun load() {
        // This returns false while a config is already held or a load is running, so repeated
        // load() calls, including the ones from delayLoad, are no-ops.
        if (!setLoading()) return
        MobiAdScope.launch {
            doLoad()
            // doLoad catches every Exception, so this line runs after a normal fetch or a caught
            // exception and clears _loading for the next load().
            setLoadFinish()
        }
    }

    /**
     * 展示广告
     */
    fun show() {
        synchronized(this) {
            // The config is cleared as it is taken, so each loaded config is offered to show at
            // most once, even if a later check below fails.
            val adConfig = pickLoadedConfig()
            if (adConfig != null) {
                val activity = this.activity
                if (activity == null) {
                    Log.e(TAG, "doShowAd: activity cannot be NULL!")
                    onAdDisplayFailed(MobiAdError(MobiErrorCode.DisplayFail, "activity cannot be NULL!"))
                    return
                }
                // If MobiAdCenter refuses the placement, the config taken above is already gone,
                // and the display failure schedules a reload through delayLoad.
                if (!MobiAdCenter.appendMobiAd(placementId, this)) {
                    onAdDisplayFailed(MobiAdError(MobiErrorCode.DisplayFail, "mobiad is displaying!"))
                    return
                }
                // On success the MobiAdCenter entry stays until onAdDisplayed removes it; on
                // failure it is removed here so a later show can register again.
                MainScope().launch {
                    val success = doShowAd(activity, adConfig)
                    if (!success) {
                        MobiAdCenter.removeMobiAd(placementId)
                    }
                }
            } else {
                onAdDisplayFailed(MobiAdError(MobiErrorCode.DisplayFail, "mobiad is not ready!"))
            }
        }
    }

    /**
     * 获取加载结果(并将状态置空)
     */
    private fun pickLoadedConfig(): MobiAdConfig<TMobiAdMaterials>? {
        return synchronized(this) {
            // apply returns the old value after the field is nulled. For example, config C gives
            // back C and leaves _loadedConfig null, and a second call gives null.
            _loadedConfig.apply {
                _loadedConfig = null
            }
        }
    }


    /**
     * 尝试进入加载状态
     */
    private fun setLoading(): Boolean {
        synchronized(this) {
            if (_loadedConfig == null) {
                // The lock on this is re-entrant, so this nested block adds no extra waiting.
                synchronized(this) {
                    if (_loading) {
                        return false
                    } else {
                        _loading = true
                        _loadedConfig = null
                        // Subclass state and the reported events are reset only when a new load
                        // really starts.
                        reportEventRecords = ReportEventRecords()
                        // The subclass reset runs while the lock is held, before the fetch
                        // coroutine starts.
                        onResetState()
                        return true
                    }
                }
            } else {
                return false
            }
        }
    }

    /**
     * 结束加载状态
     */
    private fun setLoadFinish() {
        synchronized(this) {
            _loading = false
        }
    }

    /**
     * 设置广告配置结果
     */
    private fun setAdConfig(adConfig: MobiAdConfig<TMobiAdMaterials>) {
        synchronized(this) {
            _loadedConfig = adConfig
        }
    }

    /**
     * 重置广告配置结果
     */
    private fun resetAdConfig() {
        synchronized(this) {
            _loadedConfig = null
        }
    }

    /**
     * 重置状态
     */
    protected abstract fun onResetState()

    private suspend fun doLoad() {
        try {
            AliYunReport.report("load_start", placementId)
            val adConfig = fetchAdConfig()
            Log.d(TAG, "doLoad: fetch mobiad config finish! result=>[${adConfig != null}]")
            if (adConfig != null) {
                // The subclass can reject a fetched config, for example if preparing its assets
                // fails, and that rejection becomes a QueryFail load failure.
                if (onAdConfigFetched(adConfig)) {
                    setAdConfig(adConfig)
                    onAdLoaded()
                } else {
                    resetAdConfig()
                    onAdLoadFailed(MobiAdError(MobiErrorCode.QueryFail, "load ad config fail!"))
                }
            } else {
                onAdLoadFailed(MobiAdError(MobiErrorCode.QueryFail, "fetch adconfig fail!"))
            }
        } catch (e: Exception) {
            // The exception is reported, but no listener callback or delayed reload follows.
            AliYunReport.report("fail_load", e.message.toString())
        }
    }

    private suspend fun fetchAdConfig(): MobiAdConfig<TMobiAdMaterials>? {
        return requester.requestAdConfig(placementId, object : MobiAdRequester.IMobiAdConfigRequestListener<TMobiAdMaterials> {
            // The result is taken from the return value of requestAdConfig, so this callback does
            // nothing.
            override fun onQuerySuccess(adConfig: MobiAdConfig<TMobiAdMaterials>?) {
            }

            override fun onQueryFailed(code: Int, message: String, rid: String?) {
                // A null request id is passed on as an empty string.
                onAdLoadFailed(MobiAdError(code, message, rid.orEmpty()))
            }
        })
    }

    /**
     * 广告配置解析
     */
    protected abstract fun onParseMobiAdResponse(response: String): MobiAdConfigResponse<TMobiAdMaterials>

    /**
     * 广告配置远程配置获取&包装回调
     */
    protected abstract suspend fun onAdConfigFetched(adConfig: MobiAdConfig<TMobiAdMaterials>): Boolean

    /**
     * 广告展示
     */
    protected abstract suspend fun doShowAd(activity: Activity, adConfig: MobiAdConfig<TMobiAdMaterials>): Boolean


    /**
     * 广告配置加载成功
     */
    protected open fun onAdLoaded() {
        try {
            AliYunReport.report("load_finish")
            cachedListener?.onAdLoaded(placementId)
        } catch (e: Exception) {
            Log.e(TAG, "onAdLoaded: ", e)
        }
    }


    /**
     * 广告配置加载失败
     */
    protected open fun onAdLoadFailed(error: MobiAdError) {
        try {
            cachedListener?.onAdLoadFailed(placementId, error)
        } catch (e: Exception) {
            Log.e(TAG, "onAdLoadFailed: ")
        } finally {
            // This is in finally, so a reload is scheduled even when the listener throws.
            delayLoad()
        }
    }

    /**
     * 广告展示失败
     */
    fun onAdDisplayFailed(error: MobiAdError) {
        try {
            AliYunReport.report("fail_display", error.message)
            cachedListener?.onAdDisplayFailed(placementId, error)
        } catch (e: Exception) {
            Log.e(TAG, "onAdDisplayFailed: ", e)
        } finally {
            delayLoad()
        }
    }

    /**
     * 广告展示
     */
    open fun onAdDisplayed(adConfig: MobiAdConfig<TMobiAdMaterials>) {
        try {
            // The MobiAdCenter entry registered by show() is freed here, so the next show for this
            // placement can be accepted.
            MobiAdCenter.removeMobiAd(placementId)
            AliYunReport.report("display")
            cachedListener?.onAdDisplayed(placementId)
        } catch (e: Exception) {
            Log.e(TAG, "onAdDisplayed: config=>[${Gson().toJson(adConfig)}]", e)
        }
    }

    /**
     * 广告点击
     */
    open fun onAdClicked(adConfig: MobiAdConfig<TMobiAdMaterials>, activity: Activity? = null) {
        try {
            AliYunReport.report("click")
            // The landing page opens before the listener is told; if it throws, the listener is
            // not called and only the error is logged.
            doOpenLanding(adConfig, activity)
            cachedListener?.onAdClicked(placementId)
        } catch (e: Exception) {
            Log.e(TAG, "onAdClicked: config=>[${Gson().toJson(adConfig)}]", e)
        }
    }

    /**
     * 尝试打开落地页
     */
    private fun doOpenLanding(adConfig: MobiAdConfig<TMobiAdMaterials>, activity: Activity?) {
        // An activity passed by the caller is used first, then the global one.
        val act = activity ?: this.activity
        if (act == null) {
            Log.e(TAG, "doOpenLanding: invalid activity")
            return
        }
        val landing = adConfig.landing
        val url = landing?.url
        if (url.isNullOrEmpty()) {
            AliYunReport.report("invalid_landing_url", Gson().toJson(adConfig))
            Log.e(TAG, "doOpenLanding: invalid landing url")
            return
        }
        // The report events are captured once here and read later by the web view callbacks. Each
        // one goes through reportEvent, so repeats within the same load are dropped.
        val reports = adConfig.landing?.reports
        WebViewCenter.openWebView(act, url, object : IWebViewListener {
            /** 页面完成展示 */
            override fun onPageFinish() {
                AliYunReport.report("page_finish")
                reportEvent(reports?.show)
                onLandingPageFinish()
            }

            /** 页面关闭 */
            override fun onPageClosed() {
                AliYunReport.report("close")
                reportEvent(reports?.close)
                onLandingPageClosed()
            }

            /** 跳出应用 */
            override fun onLeaveApp() {
                AliYunReport.report("leaveApp")
                // Leaving the app reports the landing's click event.
                reportEvent(reports?.click)
                onLandingPageLeaveApp()
            }
        })
    }

    protected open fun onLandingPageLeaveApp() {

    }

    protected open fun onLandingPageClosed() {

    }

    protected open fun onLandingPageFinish() {

    }

    /**
     * 广告关闭
     */
    open fun onAdClosed(adConfig: MobiAdConfig<TMobiAdMaterials>) {
        try {
            AliYunReport.report("hide")
            cachedListener?.onAdClosed(placementId)
        } catch (e: Exception) {
            Log.e(TAG, "onAdClosed: config=>[${Gson().toJson(adConfig)}]", e)
        } finally {
            // This is in finally, so the reload decision runs even if the listener throws.
            // Subclasses can turn it off through canReloadOnClose.
            if (canReloadOnClose()) {
                load()
            }
        }
    }

    protected open fun canReloadOnClose(): Boolean {
        return true
    }

    /**
     * Each call launches its own delayed coroutine. Extra ones are harmless because load() ignores
     * them while a load is running or a config is held.
     */
    fun delayLoad(delayInterval: Long? = null) {
        MobiAdScope.launch {
            delay(delayInterval ?: DELAY_RELOAD_INTERVAL)
            load()
        }
    }

    protected fun reportEvent(event: String?) {
        if (event == null) return
        // The event is sent only when the records accept it as new; a repeated event in the same
        // load gets a warning instead.
        if (reportEventRecords.appendNewEventRecord(event)) {
            MobiAdReporter.report(event)
        }else{
            Log.w(TAG, "reportEvent: repeated event report. event=>[$event]")
        }
    }

    /**
     * 下载素材
     * @param assets 素材地址列表
     * @param callback 回调
     */
    protected suspend fun downloadAssets(
        assets: List<String?>,
        callback: ((Map<String, Boolean>) -> (Boolean))? = null
    ): Boolean {
        return try {
            Log.i(TAG, "downloadAssets: start. count=>[${assets.size}]")
            // Null and empty addresses are dropped, so ["a", null, ""] leaves ["a"].
            val validAssets = assets.map { it ?: "" }.filter { it.isNotEmpty() }
            val deferredList = validAssets.map {
                MobiAdScope.async { MobiAssets.downloadFile(it) }
            }
            if (deferredList.isNotEmpty()) {
                Log.i(TAG, "downloadAssets: start await downloading...")
                // If any download throws, awaitAll rethrows it and the method returns false
                // through the catch.
                deferredList.awaitAll()
                // Success is judged by whether the file is cached afterwards, not by what
                // downloadFile returns. The log string lists one digit per asset, so "101" means
                // the second asset is missing.
                val result = validAssets.associateWith { MobiAssets.hasCache(it) }
                val resultString = result.values.map { if (it) 1 else 0 }.joinToString("")
                Log.i(TAG, "downloadAssets: await downloading finish. count=>[${assets.size}], result=>[$resultString]")
                // A callback gets the per-asset map and makes the decision. Without one, every
                // asset must be cached.
                return callback?.invoke(result) ?: result.values.all { it }
            } else {
                // A list with no usable addresses counts as success.
                true
            }
        } catch (e: Exception) {
            Log.e(TAG, "downloadAssets: count=>[${assets.size}]", e)
            false
        }
    }

}

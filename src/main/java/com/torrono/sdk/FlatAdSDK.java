/*
 * Sets up the ad SDK once per process and keeps its shared state in static fields. initialize
 * stores the context, app id and token, points the endpoint fields in AdUtils and AdEventLogger at
 * the server, sends the config request, registers a package-change receiver and reports to the
 * InitListener once the advertising id lookup ends. The getters return what initialize stored, so
 * they give null until it has run. The five-argument overload only presets the config and then
 * delegates.
 */
package com.torrono.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.torrono.sdk.callback.GAIDListener;
import com.torrono.sdk.callback.InitListener;
import com.torrono.sdk.config.SdkConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import internal.ads.core.base.ContextHolder;
import internal.ads.core.base.net.AdRequest;
import internal.ads.core.common.AdUtils;
import internal.ads.core.common.ProxyConfig;
import internal.ads.core.common.ProxyServer;
import internal.ads.core.common.file.LimitedDiskUsage;
import internal.ads.core.common.file.NameGenerator;
import internal.ads.core.common.headers.HeaderInjector;
import internal.ads.core.common.storage.SourceInfoStorage;
import internal.ads.core.download.PackageReceiver;
import internal.ads.core.loader.ConfigListener;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.DeviceIdProvider;

public class FlatAdSDK {

    /**
     * Stays null until an initialize overload runs; the four-argument form fills in a non-debug
     * default only when it is still null.
     */
    private static SdkConfig sdkConfig = null;

    public static Context appContext = null;

    private static ProxyServer proxyCacheServer = null;

    private static String APP_ID = null;

    private static String APP_TOKEN = null;

    private static PackageReceiver mPackageReceiver = null;

    /**
     * Order matters: appContext is set before the common request fields are built and before the
     * receiver is registered, because both read it. Success is posted to the main thread, while
     * failure is reported directly on whatever thread fetchGaid calls back on.
     */
    public static void initialize(Application app, String appId, String appToken, InitListener listener) {
        if (sdkConfig == null) {
            sdkConfig = new SdkConfig();
            sdkConfig.setDebug(false);
        }
        appContext = app.getApplicationContext();
        fixTimeoutException();
        APP_ID = appId;
        APP_TOKEN = appToken;
        DeviceIdProvider.getGaid(appContext);
        // touches AdEventLogger so the class is initialised
        int retryCount = AdEventLogger.retryCount;
        // the setting torrono.server (a base URL) replaces both hosts
        String server = System.getProperty("torrono.server");
        // With a base B set in the property, all four URLs start with B, for example
        // B/api/tracker/config/sdk_conf. Without it, the log URL uses a different host from the
        // other three.
        String apiHost = server != null ? server : "https://api.sdkserver.example";
        AdUtils.configUrl = apiHost + "/api/tracker/config/sdk_conf";
        AdUtils.adsUrl = apiHost + "/api/adx/adx/ads_info";
        AdUtils.behaviorUrl = apiHost + "/api/tracker/tracking/user_behavior";
        AdEventLogger.baseUrl = (server != null ? server : "https://l.sdkserver.example") + "/tracking/sdk_log";
        AdRequest<?> request = new AdRequest<>(AdUtils.configUrl);
        HashMap<String, String> params = new HashMap<>();
        AdUtils.putCommonFields(params, appContext);
        // lastupdatetime is sent only when a non-empty last_update_time is stored; otherwise the
        // request carries only the common fields.
        if (!AdUtils.getString("last_update_time", "").equals("")) {
            params.put("lastupdatetime", AdUtils.getString("last_update_time", ""));
        }
        request.withParams(params).execute(new ConfigListener());
        ContextHolder.Holder.instance.application = app;
        initBR();
        DeviceIdProvider.fetchGaid(appContext, new GAIDListener() {
            @Override
            public void onFailure(String errorMessage) {
                listener.onFailure(10000, errorMessage);
            }

            @Override
            public void onSuccess(String gaId) {
                new Handler(Looper.getMainLooper()).post(listener::onSuccess);
            }
        });
    }

    private static ProxyServer newProxy() {
        Context context = FlatAdSDK.appContext;
        SourceInfoStorage sourceInfoStorage = AdUtils.getSourceInfoStorage(context);
        File cacheDir = AdUtils.getCacheDir(context);
        // Cache limit is 512 * 1024 * 1024 = 536,870,912 bytes.
        LimitedDiskUsage diskUsage = new LimitedDiskUsage(512L * 1024 * 1024);
        NameGenerator fileNameGenerator = new NameGenerator();
        HeaderInjector headerInjector = new HeaderInjector();
        ProxyConfig config = new ProxyConfig(cacheDir, fileNameGenerator, diskUsage, sourceInfoStorage, headerInjector);
        return new ProxyServer(config);
    }

    /**
     * Runs only on the two listed brands below API 24. It reflectively calls the inherited stop
     * method on the runtime's FinalizerWatchdogDaemon singleton, which ends the watchdog that
     * throws TimeoutException when a finalizer runs too long. Any reflection failure is printed
     * and ignored, so initialize carries on.
     */
    private static void fixTimeoutException() {
        String brand = Build.BRAND;
        if (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("vivo")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                    Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                    method.setAccessible(true);

                    Field field = clazz.getDeclaredField("INSTANCE");
                    field.setAccessible(true);
                    method.invoke(field.get(null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAppToken() {
        return APP_TOKEN;
    }

    /**
     * Built on the first call and reused after that; it reads appContext, so call it only after
     * initialize.
     */
    public static ProxyServer getProxy() {
        if (proxyCacheServer == null) {
            proxyCacheServer = newProxy();
        }
        return proxyCacheServer;
    }

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static String getSdkVersion() {
        return "1.4.4";
    }

    private static void initBR() {
        mPackageReceiver = new PackageReceiver();
        registerInstallAppBroadcastReceiver();
    }

    /**
     * Storing the config first means the delegate's null check keeps it; passing null makes the
     * delegate create the default.
     */
    public static void initialize(Application app, String appId, String appToken, SdkConfig config, InitListener listener) {
        sdkConfig = config;
        FlatAdSDK.initialize(app, appId, appToken, listener);
    }

    private static void registerInstallAppBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: data URIs, so without this scheme the filter would
        // match none of the three actions.
        intentFilter.addDataScheme("package");
        appContext.registerReceiver(mPackageReceiver, intentFilter);
    }
}

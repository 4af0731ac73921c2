package internal.ads.core.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.torrono.sdk.FlatAdSDK;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import internal.ads.core.common.storage.SourceInfoStorage;
import u58f.u58f.u58f.network.DeviceIdProvider;

public class AdUtils {
    /** Set by FlatAdSDK.initialize. */
    public static String configUrl;
    public static String adsUrl;
    public static String behaviorUrl;

    /** The Google advertising id. */
    public static class GaidInfo {
        public String gaid;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static String getString(String key, String defValue) {
        return FlatAdSDK.appContext.getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        FlatAdSDK.appContext.getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The params every request carries: app id and token, GAID, device, app and SDK versions. */
    public static void putCommonFields(Map<String, String> map, Context context) {
        map.put("appid", FlatAdSDK.getAppId());
        map.put("token", FlatAdSDK.getAppToken());
        map.put("gaid", DeviceIdProvider.getGaid(context));
        map.put("pkg", context.getPackageName());
        map.put("app_ver", String.valueOf(getVersionCode(context)));
        map.put("sdk_ver", FlatAdSDK.getSdkVersion());
        map.put("os", String.valueOf(Build.VERSION.SDK_INT));
        map.put("brand", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        map.put("lang", Locale.getDefault().getLanguage());
    }

    /** The video cache folder of the proxy. */
    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "flat_video_cache");
    }

    public static SourceInfoStorage getSourceInfoStorage(Context context) {
        return new SourceInfoStorage(context);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isDebugMode() {
        return FlatAdSDK.getSdkConfig() != null && FlatAdSDK.getSdkConfig().isDebug();
    }

    /** Asks Google Play services; throws when it is absent or called on the main thread. */
    public static GaidInfo getGaidInfo(Context context) throws Exception {
        GaidInfo info = new GaidInfo();
        info.gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        return info;
    }
}

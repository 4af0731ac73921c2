package internal.ads.core.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.response.AdContent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import internal.ads.core.common.storage.SourceInfoStorage;
import sdk.internal.core.ui.AdClickHandler;
import u58f.u58f.u58f.network.AdTracker;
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
        // Both accessors use the private flat_sdk_pref file and need FlatAdSDK.appContext. apply
        // writes to disk later, but a read right after already sees the value.
        return FlatAdSDK.appContext.getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        FlatAdSDK.appContext.getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The params every request carries: app id and token, GAID, device, app and SDK versions. */
    public static void putCommonFields(Map<String, String> map, Context context) {
        // Keys already in map are overwritten.
        map.put("appid", FlatAdSDK.getAppId());
        map.put("token", FlatAdSDK.getAppToken());
        map.put("gaid", DeviceIdProvider.getGaid(context));
        map.put("pkg", context.getPackageName());
        // 0 when the package lookup fails.
        map.put("app_ver", String.valueOf(getVersionCode(context)));
        map.put("sdk_ver", FlatAdSDK.getSdkVersion());
        map.put("os", String.valueOf(Build.VERSION.SDK_INT));
        map.put("brand", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        // Language only, e.g. en, without the country.
        map.put("lang", Locale.getDefault().getLanguage());
    }

    /** The video cache folder of the proxy. */
    public static File getCacheDir(Context context) {
        // Inside the app's cache dir, which the system may clear when storage runs low.
        return new File(context.getCacheDir(), "flat_video_cache");
    }

    public static SourceInfoStorage getSourceInfoStorage(Context context) {
        // A new storage object on every call.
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
        // False until a config is set.
        return FlatAdSDK.getSdkConfig() != null && FlatAdSDK.getSdkConfig().isDebug();
    }

    /** Asks Google Play services; throws when it is absent or called on the main thread. */
    public static GaidInfo getGaidInfo(Context context) throws Exception {
        GaidInfo info = new GaidInfo();
        info.gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        return info;
    }

    /**
     * A box blur of the bitmap, scaled by scale first; with canReuseInBitmap the scaled bitmap itself is
     * blurred when it is mutable (the source, when scale is 1).
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap, float scale) {
        // Size after scaling, at least 1 px: 200x100 at 0.25 becomes 50x25.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
        Bitmap bitmap = canReuseInBitmap && scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
        // w * h ints, so a 1080x1920 bitmap at scale 1 needs about 8 MB here.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Rows are blurred first, then columns over the row-blurred pixels. One walker serves both
        // by swapping len and lines and the two steps.
        boxBlur(pixels, w, h, radius, 1, w);
        boxBlur(pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each ARGB channel over radius pixels either side, along lines of len pixels step apart. */
    private static void boxBlur(int[] pixels, int len, int lines, int radius, int step, int lineStep) {
        // A copy of the line, so every average reads the values from before this pass.
        int[] line = new int[len];
        int[] sum = new int[4];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < len; i++) {
                // The window is clipped at the edges and divided by its real size: radius 2 at i =
                // 0 averages pixels 0 to 2 over 3. Radius 0 leaves pixels unchanged.
                int from = Math.max(0, i - radius);
                int to = Math.min(len - 1, i + radius);
                Arrays.fill(sum, 0);
                for (int j = from; j <= to; j++) {
                    for (int c = 0; c < 4; c++) {
                        // Each of the four bytes, alpha included, is summed and averaged on its
                        // own.
                        sum[c] += (line[j] >>> (c * 8)) & 0xFF;
                    }
                }
                int out = 0;
                for (int c = 0; c < 4; c++) {
                    out |= (sum[c] / (to - from + 1)) << (c * 8);
                }
                pixels[l * lineStep + i * step] = out;
            }
        }
    }

    /**
     * Opens what a page asks for through AdClickHandler's chain (deep link, apk download, market,
     * browser), for a copy of the ad with the deep link and the download URL as its link; trackClick
     * also hits the ad's click trackers; without downloadApk an apk action opens the URL like a link.
     */
    public static void launchDeeplink(Context context, String deepLink, String downloadUrl, AdContent adContent,
                                      String clickSource, String adType, boolean trackClick, boolean downloadApk) {
        Gson gson = new Gson();
        // A deep copy through JSON, so adContent keeps its own link and deep link for trackClick.
        // Fields Gson skips, such as transient ones, are lost on the copy.
        AdContent target = gson.fromJson(gson.toJson(adContent), AdContent.class);
        target.deep_link = deepLink;
        target.link = downloadUrl;
        if (!downloadApk && target.isApkAction()) {
            target.action = "browser";
        }
        new AdClickHandler(context, clickSource, adType).handleClick(target, null, false);
        if (trackClick) {
            AdTracker.trackClick(adContent);
        }
    }

    /** A download's key: the MD5 of the name, in hex. */
    public static String buildKey(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so the key is always 32 hex digits; signum 1 reads the
            // digest as unsigned.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** The file's text (UTF-8). */
    public static String readFile(File file) throws IOException {
        // Reads the whole file into memory at once; readFully throws EOFException if the file
        // shrinks meanwhile.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

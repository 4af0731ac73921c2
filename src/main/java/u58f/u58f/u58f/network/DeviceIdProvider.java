/*
 * Supplies device identifiers by checking memory first, then stored values, then the system.
 * getGaid returns the cached GAID or the value stored under key_gaid; if both are empty, it starts
 * fetchGaid on the NetworkUtils executor and returns "" right away. fetchGaid stores the result
 * and notifies an optional listener. getAndroidId follows the same memory-then-storage order but
 * reads Settings.Secure on the calling thread.
 */
package u58f.u58f.u58f.network;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.torrono.sdk.callback.GAIDListener;

import internal.ads.core.common.AdUtils;

public class DeviceIdProvider
{
    /**
     * Volatile because fetchGaid writes it on an executor thread while getGaid reads it on other
     * threads.
     */
    public static volatile String gaid = "";

    public static String androidId;

    public static String cachedTokenA;

    public static String cachedTokenB;

    /**
     * A value read from Settings.Secure is written back under key_androidId, so later calls are
     * served from memory or storage.
     */
    public static String getAndroidId(Context context)
    {
        if (TextUtils.isEmpty(androidId))
        {
            androidId = AdUtils.getString("key_androidId", "");
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            AdUtils.putString("key_androidId", androidId);
        }
        return androidId;
    }

    public static void fetchGaidAsync(final Context context, final GAIDListener listener)
    {
        NetworkUtils.executor.submit(() -> fetchGaid(context, listener));
    }

    /**
     * If the lookup throws, gaid keeps its earlier value, nothing is stored, and the listener gets
     * only the exception message.
     */
    public static void fetchGaid(Context context, GAIDListener listener)
    {
        try
        {
            DeviceIdProvider.gaid = AdUtils.getGaidInfo(context).gaid;
            AdLogger.log(16, AdLogger.TAG, new Object[]{"Gaid " + gaid});
            AdUtils.putString("key_gaid", gaid);
            if (listener != null) {
                listener.onSuccess(gaid);
            }
        } catch (Exception e)
        {
            if (listener != null)
            {
                listener.onFailure(e.getMessage());
            }
            e.printStackTrace();
        }
    }

    public static synchronized String getGaid(Context context)
    {
        if (!TextUtils.isEmpty(gaid))
        {
            return gaid;
        }
        gaid = AdUtils.getString("key_gaid", "");
        if (!TextUtils.isEmpty(gaid)) {
            return gaid;
        }

        // Each call made while the GAID is still empty starts another fetch, and the caller gets
        // "" until one of them completes.
        fetchGaidAsync(context, null);

        return gaid;
    }
}

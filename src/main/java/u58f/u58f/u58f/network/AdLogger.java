/*
 * Writes the SDK's messages to logcat under one tag. The debug-only methods check
 * AdUtils.isDebugMode on each call.
 */
package u58f.u58f.u58f.network;

import android.text.TextUtils;
import android.util.Log;

import internal.ads.core.common.AdUtils;

/**
 * The SDK's logcat output; plain logs only in debug mode (SdkConfig.setDebug), errors always.
 */
public class AdLogger
{
    public static final String TAG = "FlatAdSDK";

    public static void log(String msg)
    {
        if (AdUtils.isDebugMode())
        {
            Log.d(TAG, msg);
        }
    }

    public static void logError(String msg)
    {
        Log.e(TAG, msg);
    }

    public static void log(int priority, String tag, Object... args)
    {
        if (AdUtils.isDebugMode())
        {
            // Priorities above ASSERT are clamped to ASSERT, and the args are joined with single
            // spaces: (3, "x", "a", 1) logs "a 1" at DEBUG under tag "x".
            Log.println(Math.min(priority, Log.ASSERT), tag, TextUtils.join(" ", args));
        }
    }
}

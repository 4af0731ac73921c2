package internal.ads.core.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.callback.JsonCallback;
import com.torrono.sdk.response.Result;

import java.util.Map;

import u58f.u58f.u58f.network.AdLogger;

/**
 * Stores the SDK config the server returns in prefs "flat_sdk_pref": last_update_time (sent back
 * with the next config request) and last_upload_log_ratio (the share of events AdEventLogger uploads).
 */
public class ConfigListener extends JsonCallback {
    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        AdLogger.log("config: status = " + result.status + ", msg = " + result.msg);
        // Only status 1 with a map payload is stored; anything else keeps the previous prefs.
        if (result.status != 1 || !(result.data instanceof Map)) {
            return;
        }
        Map<?, ?> config = (Map<?, ?>) result.data;
        Object updateTime = config.get("last_update_time");
        Object ratio = config.get("last_upload_log_ratio");
        SharedPreferences.Editor editor = FlatAdSDK.appContext
                .getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE).edit();
        // Each key is written only when present, so a partial answer leaves the other stored value
        // as it was.
        if (updateTime != null) {
            editor.putString("last_update_time", String.valueOf(updateTime));
        }
        // The ratio must come as a number; a string value is ignored.
        if (ratio instanceof Number) {
            editor.putFloat("last_upload_log_ratio", ((Number) ratio).floatValue());
        }
        editor.apply();
    }
}

/*
 * Fires tracking URLs without waiting for their answers, and posts the reward notification. Hits
 * run on NetworkUtils' executor, one task per URL, and only their status code or failure is
 * logged. reportParams is a shared map that sendRewardNotify posts as it stands at the time of the
 * call.
 */
package u58f.u58f.u58f.network;

import com.torrono.sdk.callback.JsonCallback;
import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.response.AdContent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import internal.ads.core.base.net.AdRequest;
import internal.ads.core.common.AdUtils;

/**
 * Tracking hits (impressions, quartiles, clicks) and the reward notification.
 */
public class AdTracker
{
    /** Params posted with the reward notification. */
    public static final Map<String, Object> reportParams = new ConcurrentHashMap<>();

    /** Hits each URL once, on a background thread. */
    public static void track(List<String> urls)
    {
        // A list that AdUtils.isEmpty reports as empty hits nothing.
        if (AdUtils.isEmpty(urls))
        {
            return;
        }
        for (String url : urls)
        {
            NetworkUtils.executor.execute(() -> hit(url));
        }
    }

    public static void trackClick(AdContent adContent)
    {
        track(adContent.click_trackers);
    }

    /**
     * Posts reportParams to the notify URL; the listener's reward callback runs when the server
     * accepts it.
     */
    public static void sendRewardNotify(String format, String url, RewardedAdListener listener)
    {
        // Only onSuccess is overridden, so the reward callback runs only on success, and a failure
        // is left to JsonCallback's own handling. The listener may be null.
        new AdRequest<>(url).withParams(reportParams).execute(new JsonCallback()
        {
            @Override
            public void onSuccess(Object data)
            {
                AdLogger.log(format + " reward notified");
                if (listener != null)
                {
                    listener.onUserEarnedReward();
                }
            }
        });
    }

    private static void hit(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode is what sends the request; the body is never read.
            AdLogger.log("track " + connection.getResponseCode() + " " + url);
        }
        catch (Exception e)
        {
            AdLogger.logError("track failed: " + url + ": " + e);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}

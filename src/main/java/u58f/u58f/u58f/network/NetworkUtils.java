/*
 * Gives the SDK a shared cached thread pool for its network work, and a classifier that names the
 * active connection for callers.
 */
package u58f.u58f.u58f.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkUtils
{
    /** Runs the SDK's network work off the main thread. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * "noNetwork" without a connected network, "wifi", "mobile" or "ethernet", else "unknow".
     */
    public static String getNetworkType(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network and one that exists but is not yet connected both give
        // "noNetwork".
        if (info == null || !info.isConnected())
        {
            return "noNetwork";
        }
        // Any connection type outside these three cases, including a VPN, falls to the default
        // label.
        switch (info.getType())
        {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "unknow";
        }
    }
}

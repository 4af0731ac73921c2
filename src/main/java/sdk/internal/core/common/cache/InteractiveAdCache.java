package sdk.internal.core.common.cache;

import com.torrono.sdk.FlatAdSDK;

import java.io.File;

/**
 * The file that keeps the last loaded interactive ad (as JSON); InteractiveView.loadAd uses it
 * instead of a request while it is at most cacheTime ms old (0, the default: only within the same ms).
 */
public class InteractiveAdCache {
    private static InteractiveAdCache instance;

    public long cacheTime;
    public final String filePath;

    private InteractiveAdCache() {
        filePath = new File(FlatAdSDK.appContext.getFilesDir(), "flat_interactive_ad.json").getAbsolutePath();
    }

    /**
     * Synchronized so concurrent first calls build a single instance. FlatAdSDK.appContext must be
     * set before the first call.
     */
    public static synchronized InteractiveAdCache getInstance() {
        if (instance == null) {
            instance = new InteractiveAdCache();
        }
        return instance;
    }
}

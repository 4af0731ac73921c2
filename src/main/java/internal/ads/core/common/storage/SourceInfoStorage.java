package internal.ads.core.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The content type of each video source the proxy has fetched, kept for serving its cached file.
 */
public class SourceInfoStorage {
    private final SharedPreferences prefs;

    public SourceInfoStorage(Context context) {
        prefs = context.getSharedPreferences("flat_video_sources", Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk in the background, but a getMime right after already sees the new
     * value.
     */
    public void putMime(String url, String mime) {
        prefs.edit().putString(url, mime).apply();
    }

    public String getMime(String url) {
        // A source never stored here is served as video/mp4.
        return prefs.getString(url, "video/mp4");
    }
}

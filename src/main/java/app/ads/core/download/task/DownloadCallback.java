package app.ads.core.download.task;

import app.ads.download.model.DownloadInfo;

/**
 * Hears one DownloadItem, on the main thread; registered in its listeners under key.
 */
public abstract class DownloadCallback {
    /**
     * The key this callback has in DownloadItem.listeners. Another callback under the same key
     * replaces it.
     */
    public final Object key;

    public DownloadCallback(Object key) {
        this.key = key;
    }

    public abstract void onStart(DownloadInfo info);

    public abstract void onProgress(DownloadInfo info);

    public abstract void onError(DownloadInfo info);

    /** result: the downloaded File. */
    public abstract void onSuccess(Object result, DownloadInfo info);

    /**
     * Empty by default, so a subclass overrides only the events it needs.
     */
    public void onRemove(DownloadInfo info) {
    }

    public void onPause(DownloadInfo info) {
    }
}

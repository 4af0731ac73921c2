package app.ads.core.download.task;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import app.ads.download.model.DownloadInfo;
import app.ads.download.request.DownloadRequest;
import internal.ads.core.base.store.DownloadStore;
import sdk.internal.core.download.DownloadManager;

/**
 * One file downloaded over HTTP into DownloadManager's folder on its thread pool. info.status: 0 none,
 * 1 waiting, 2 loading, 3 paused, 4 error, 5 finished; each change is saved in DownloadStore and
 * reported through onProgress, as the progress is. The listeners hear the item on the main thread.
 */
public class DownloadItem {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadInfo info = new DownloadInfo();
    /**
     * A concurrent map, so listeners can change while the main thread iterates over them.
     */
    public final Map<Object, DownloadCallback> listeners = new ConcurrentHashMap<>();
    private final DownloadRequest<?> request;
    /** Counts starts and pauses: a worker whose run is no longer current stops. */
    private volatile int run;
    /**
     * True from start() until a pause or the run's end. Read and written only under the lock.
     */
    private boolean active;

    public DownloadItem(String key, DownloadRequest<?> request) {
        this.request = request;
        info.tag = key;
        info.url = request.url;
        info.request = request;
        info.folder = DownloadManager.Holder.INSTANCE.folder;
        // Keeps only the last path segment: ".../files/torrono_app.apk?x=1" gives
        // "torrono_app.apk". A URL with no path gives null, and new File throws.
        info.fileName = new File(Uri.parse(request.url).getLastPathSegment()).getName();
    }

    /** Queues the download; a running one goes on, a finished one whose file is there stays. */
    public synchronized void start() {
        // && binds tighter than ||. A finished item whose file has been deleted downloads again.
        if (active || info.status == 5 && info.filePath != null && new File(info.filePath).exists()) {
            return;
        }
        active = true;
        // The new run number. Any older worker sees a mismatch and stops.
        int current = ++run;
        setStatus(1);
        DownloadManager.Holder.INSTANCE.threadPool.execute(() -> download(current));
    }

    /** Stops a waiting or loading download; start() continues it from the bytes it has. */
    public synchronized void pause() {
        if (info.status != 1 && info.status != 2) {
            return;
        }
        // Bumping run stops the worker: a queued one before it starts, a loading one before its
        // next write.
        run++;
        active = false;
        setStatus(3);
        notifyListeners(l -> l.onPause(info));
    }

    private void download(int current) {
        File file = new File(info.folder, info.fileName);
        HttpURLConnection connection = null;
        try {
            synchronized (this) {
                // A pause or restart before the worker began ends it here, with the status left as
                // set.
                if (run != current) {
                    return;
                }
                info.filePath = file.getAbsolutePath();
                setStatus(2);
            }
            notifyListeners(l -> l.onStart(info));
            file.getParentFile().mkdirs();
            // Resumes from the bytes on disk: with 4096 bytes present, the request starts at 4096.
            long offset = file.exists() ? file.length() : 0;
            connection = request.open(offset);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("response code " + code);
            }
            // 206 means the range was honored, so the file is appended from offset. 200 resends
            // the whole file, so it is truncated and rewritten from 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            OutputStream out;
            synchronized (this) {
                // Checked again after the network wait, so a paused run doesn't open and truncate
                // the file.
                if (run != current) {
                    return;
                }
                info.currentSize = append ? offset : 0;
                out = new FileOutputStream(file, append);
            }
            // Existing plus remaining bytes: 4096 + 6000 = 10096. If the server sends no length,
            // -1 makes the total currentSize - 1.
            long total = info.currentSize + connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); out) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // a pause or a new start ends this run before its next write
                    synchronized (this) {
                        if (run != current) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        DownloadInfo.updateProgress(info, n, total, p -> notifyListeners(l -> l.onProgress(p)));
                    }
                }
            }
            // finish is false when a pause or restart came meanwhile. That run reports no success.
            if (finish(current, 5)) {
                notifyListeners(l -> l.onSuccess(file, info));
            }
        } catch (IOException e) {
            // An error from a run that is no longer current doesn't overwrite the paused or newer
            // status.
            if (finish(current, 4)) {
                notifyListeners(l -> l.onError(info));
            }
        } finally {
            // Runs on every path, including the early returns of a stale run.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Ends the current run with the status; false when the run was paused or restarted meanwhile. */
    private synchronized boolean finish(int current, int status) {
        if (run != current) {
            return false;
        }
        active = false;
        setStatus(status);
        return true;
    }

    /**
     * Callers hold the lock. Every status is saved and reported as onProgress.
     */
    private void setStatus(int status) {
        info.status = status;
        DownloadStore.Holder.instance.addRecord(info);
        notifyListeners(l -> l.onProgress(info));
    }

    private void notifyListeners(Consumer<DownloadCallback> call) {
        // Delivered later on the main thread. Listeners read info as it is then, not as it was
        // when posted.
        mainHandler.post(() -> {
            for (DownloadCallback listener : listeners.values()) {
                call.accept(listener);
            }
        });
    }
}

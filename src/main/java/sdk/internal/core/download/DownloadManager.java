package sdk.internal.core.download;

import com.torrono.sdk.FlatAdSDK;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ads.core.download.task.DownloadItem;
import app.ads.download.model.DownloadInfo;
import app.ads.download.request.DownloadRequest;

/**
 * The process's downloads by key, the folder they go to and the pool they run on.
 */
public class DownloadManager {
    public static class Holder {
        /**
         * The instance is built on first use of Holder, and its folder reads FlatAdSDK.appContext,
         * so that context must be set by then.
         */
        public static DownloadManager INSTANCE = new DownloadManager();
    }

    public String folder = FlatAdSDK.appContext.getFilesDir().getAbsolutePath() + "/download";
    public final ThreadPool threadPool = new ThreadPool();
    public final Map<String, DownloadItem> taskMap = new ConcurrentHashMap<>();

    /** Runs at most corePoolSize downloads at once (read when the first one starts); the others wait. */
    public static class ThreadPool {
        public int corePoolSize = 3;
        private ThreadPoolExecutor executor;

        public synchronized void execute(Runnable task) {
            if (executor == null) {
                // Core size equals max size with an unbounded queue, so extra tasks wait in the
                // queue instead of getting threads. Idle threads end after 60 s.
                executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                executor.allowCoreThreadTimeOut(true);
            }
            executor.execute(task);
        }
    }

    /** Rebuilds an item for each stored record whose key has none yet, with the record's state. */
    public static void restore(List<DownloadInfo> records) {
        Map<String, DownloadItem> taskMap = Holder.INSTANCE.taskMap;
        for (DownloadInfo record : records) {
            // An existing item always wins: a stored record never replaces a live item under its
            // key.
            if (!taskMap.containsKey(record.tag)) {
                DownloadItem item = new DownloadItem(record.tag, new DownloadRequest<>(record.url));
                // The record takes the new item's request and then becomes the item's info. The
                // item thus keeps the stored state with a fresh request.
                record.request = item.info.request;
                item.info = record;
                taskMap.put(record.tag, item);
            }
        }
    }
}

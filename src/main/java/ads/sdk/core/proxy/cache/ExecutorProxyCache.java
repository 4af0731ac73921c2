package ads.sdk.core.proxy.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the cache folder in bounds on its own thread: a used file becomes the newest, then the
 * oldest files are deleted until accept() is satisfied.
 */
public abstract class ExecutorProxyCache {
    /**
     * A single thread, so two trims never run on the folder at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public class CachedFileTask implements Runnable {
        private final File file;

        public CachedFileTask(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            // The touch makes the used file the newest, so the trim deletes it last.
            file.setLastModified(System.currentTimeMillis());
            trim(file.getParentFile());
        }
    }

    /**
     * True once the folder's total size is acceptable. Trimming stops at the first true.
     */
    protected abstract boolean accept(long totalBytes);

    private void trim(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Oldest first, so deletion starts from the least recently used file.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            if (accept(total)) {
                return;
            }
            long length = f.length();
            // A failed delete leaves the total unchanged. If every file is tried, the trim ends
            // even though accept is still false.
            if (f.delete()) {
                total -= length;
            }
        }
    }
}

package internal.ads.core.common.file;

import ads.sdk.core.proxy.cache.ExecutorProxyCache;

/**
 * Cache limit by total size (least recently used files go first).
 */
public class LimitedDiskUsage extends ExecutorProxyCache {
    private final long maxBytes;

    public LimitedDiskUsage(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /**
     * Totals of exactly maxBytes are still accepted; only larger totals fail.
     */
    @Override
    protected boolean accept(long totalBytes) {
        return totalBytes <= maxBytes;
    }
}

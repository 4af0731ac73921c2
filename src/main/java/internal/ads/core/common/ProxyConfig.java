/*
 * Immutable bundle of what ProxyServer needs: the cache folder, the generator of a cache file name
 * from a source URL, the executor-backed cache that gets a task per served file, the store of each
 * URL's MIME type, and the headers added to source requests.
 */
package internal.ads.core.common;

import java.io.File;

import ads.sdk.core.proxy.cache.ExecutorProxyCache;
import internal.ads.core.common.file.NameGenerator;
import internal.ads.core.common.headers.HeaderInjector;
import internal.ads.core.common.storage.SourceInfoStorage;

public class ProxyConfig {
    public final File cacheDir;
    public final NameGenerator fileNameGenerator;
    public final ExecutorProxyCache diskUsage;
    public final SourceInfoStorage sourceInfoStorage;
    public final HeaderInjector headerInjector;

    public ProxyConfig(File cacheDir, NameGenerator fileNameGenerator, ExecutorProxyCache diskUsage,
                       SourceInfoStorage sourceInfoStorage, HeaderInjector headerInjector) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        this.diskUsage = diskUsage;
        this.sourceInfoStorage = sourceInfoStorage;
        this.headerInjector = headerInjector;
    }
}

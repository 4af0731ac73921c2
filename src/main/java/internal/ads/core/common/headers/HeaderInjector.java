package internal.ads.core.common.headers;

import java.util.Collections;
import java.util.Map;

/**
 * Extra request headers for the proxy's fetch of a source; none by default.
 */
public class HeaderInjector {
    /**
     * Returns an immutable empty map, so callers must not add to it.
     */
    public Map<String, String> addHeaders(String url) {
        return Collections.emptyMap();
    }
}

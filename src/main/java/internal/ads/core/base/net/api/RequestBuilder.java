package internal.ads.core.base.net.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to one URL; withParams adds to the params already given.
 */
public abstract class RequestBuilder<T, R extends RequestBuilder> {
    public final String url;
    public final Map<String, Object> params = new LinkedHashMap<>();

    public RequestBuilder(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R withParams(Map<String, ?> params) {
        // A repeated key keeps its first position in the form but takes the new value.
        this.params.putAll(params);
        return (R) this;
    }
}

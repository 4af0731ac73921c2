package ad.loader;

import com.torrono.sdk.FlatAdSDK;

import java.util.HashMap;
import java.util.Map;

import internal.ads.core.common.AdUtils;

/**
 * The params of an ad request plus the common ones.
 */
public class AdRequestParams {
    public final HashMap<String, String> params;

    /**
     * Works on a copy, so adding the common fields leaves the caller's map unchanged. A null map
     * throws here.
     */
    public AdRequestParams(Map<String, String> requestParams) {
        params = new HashMap<>(requestParams);
        AdUtils.putCommonFields(params, FlatAdSDK.appContext);
    }
}

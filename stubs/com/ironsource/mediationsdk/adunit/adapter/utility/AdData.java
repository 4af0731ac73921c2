/* Part of the stand-in for the ironSource mediation SDK (no registry serves it; see IronSource.java):
 * the network's configured values (appid, appToken, unitId) handed to the adapter's calls. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

public class AdData {
    private final Map<String, ?> configuration;

    public AdData(Map<String, ?> configuration) {
        this.configuration = configuration;
    }

    /** The value under the key as text, null when absent. */
    public String getString(String key) {
        Object value = configuration.get(key);
        return value == null ? null : value.toString();
    }
}

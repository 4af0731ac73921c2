/* Part of the stand-in for the ironSource mediation SDK (no registry serves it; see IronSource.java):
 * one custom network as the host is configured with it: its name, which names the adapter's classes, and the values
 * its adapter reads (the real SDK gets them from its dashboard). */
package com.ironsource.mediationsdk.model;

import java.util.Map;

public class NetworkSettings {
    private final String providerName;
    private final Map<String, ?> settings;

    public NetworkSettings(String providerName, Map<String, ?> settings) {
        this.providerName = providerName;
        this.settings = settings;
    }

    public String getProviderName() {
        return providerName;
    }

    public Map<String, ?> getSettings() {
        return settings;
    }
}

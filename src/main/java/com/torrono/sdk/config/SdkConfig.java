/*
 * Holds one debug flag, false until setDebug changes it.
 */
package com.torrono.sdk.config;

public class SdkConfig {
    private boolean debug;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}

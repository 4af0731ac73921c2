/*
 * Process-wide singleton holding an Application reference; the nested Holder class creates it on
 * first access.
 */
package internal.ads.core.base;

import android.app.Application;

public class ContextHolder {
    public Application application;

    public static class Holder {
        public static final ContextHolder instance = new ContextHolder();
    }
}

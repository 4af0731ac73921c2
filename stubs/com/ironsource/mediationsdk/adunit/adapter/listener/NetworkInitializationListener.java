/* Part of the stand-in for the ironSource mediation SDK (no registry serves it; see IronSource.java):
 * how an adapter reports that its network is initialized. */
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
    void onInitSuccess();
}

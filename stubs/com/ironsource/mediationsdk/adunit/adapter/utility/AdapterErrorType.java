/* Part of the stand-in for the ironSource mediation SDK (no registry serves it; see IronSource.java):
 * the kind of an adapter's load failure. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
    ADAPTER_ERROR_TYPE_NO_FILL,
    ADAPTER_ERROR_TYPE_INTERNAL
}

/* Part of the stand-in for the ironSource mediation SDK (no registry serves it; see IronSource.java):
 * an error the host reports to the app's listeners. */
package com.ironsource.mediationsdk.logger;

/**
 * No getters, unlike the real class.
 */
public class IronSourceError {
    /** There is no ad to show (the code the real SDK reports for it). */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}

/* Part of the stand-in for the ironSource mediation SDK (no registry serves it; see IronSource.java):
 * a banner's size. */
package com.ironsource.mediationsdk;

/**
 * The real class also has other sizes.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {
    }
}

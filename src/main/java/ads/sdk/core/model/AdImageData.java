package ads.sdk.core.model;

import android.graphics.Bitmap;

/**
 * The bitmaps of one loaded ad, kept in AdCache.imageCache by req_id.
 */
public class AdImageData {
    /** the icon */
    public Bitmap icon;
    /** the ad image (blurred as a backdrop by the views) */
    public Bitmap image;
}

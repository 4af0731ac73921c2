/*
 * Holds the process-wide per-ad image cache and fetches a creative's image over HTTP, decoding it
 * into a Bitmap.
 */
package u58f.u58f.u58f.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.sdk.core.model.AdImageData;

public class AdCache
{
    /** The bitmaps of each loaded ad, by req_id. */
    public static final Map<String, AdImageData> imageCache = new ConcurrentHashMap<>();

    /**
     * Downloads and decodes the image; null when it cannot be had. Call it off the main thread.
     */
    public Bitmap loadBitmap(Image image, AdContent adContent, String adType)
    {
        HttpURLConnection connection = null;
        try
        {
            // Any failure (bad URL, network error, timeout) lands in the catch, which logs the ad
            // and returns null. decodeStream also returns null for data that is not an image.
            connection = (HttpURLConnection) new URL(image.url).openConnection();
            // Connecting and each read give up after 10 000 ms.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream())
            {
                return BitmapFactory.decodeStream(in);
            }
        }
        catch (Exception e)
        {
            AdLogger.logError("image failed: req_id = " + adContent.req_id + ", " + adType + ", " + image.url + ": " + e);
            return null;
        }
        finally
        {
            // The connection is released on every path, whether the fetch succeeded or failed.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}

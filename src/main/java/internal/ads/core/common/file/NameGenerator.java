package internal.ads.core.common.file;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Cache file name of a URL: the MD5 of the URL plus its file extension.
 */
public class NameGenerator {
    public String generate(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            String name = String.format("%032x", new BigInteger(1, digest));
            return extension.isEmpty() ? name : name + "." + extension;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

package internal.ads.core.common.file;

import android.webkit.MimeTypeMap;

import internal.ads.core.common.AdUtils;

/**
 * Cache file name of a URL: the MD5 of the URL plus its file extension.
 */
public class NameGenerator {
    public String generate(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String name = AdUtils.buildKey(url);
        // When the URL has no extension the bare key is used, with no trailing dot.
        return extension.isEmpty() ? name : name + "." + extension;
    }
}

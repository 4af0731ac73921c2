package app.ads.download.request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import internal.ads.core.base.net.api.RequestBuilder;

/**
 * A GET of a file; DownloadItem streams it through open().
 */
public class DownloadRequest<T> extends RequestBuilder<T, DownloadRequest<T>> {
    public DownloadRequest(String url) {
        super(url);
    }

    /** Connects; from a byte offset > 0 it asks for the rest only (206 when the server can). */
    public HttpURLConnection open(long offset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both connect and read give up after 10 seconds each.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (offset > 0) {
            // Without an end the Range asks for every byte from offset on; a server that ignores
            // Range answers 200 with the whole file.
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return connection;
    }
}

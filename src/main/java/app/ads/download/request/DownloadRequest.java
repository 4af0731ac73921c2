package app.ads.download.request;

import android.os.Handler;
import android.os.Looper;

import com.torrono.sdk.callback.JsonCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import internal.ads.core.base.net.api.RequestBuilder;
import sdk.internal.core.http.error.AdError;
import u58f.u58f.u58f.network.NetworkUtils;

/**
 * A GET of a file, its params in the query; DownloadItem streams it through open().
 */
public class DownloadRequest<T> extends RequestBuilder<T, DownloadRequest<T>> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadRequest(String url) {
        super(url);
    }

    /** Connects; from a byte offset > 0 it asks for the rest only (206 when the server can). */
    public HttpURLConnection open(long offset) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            query.append(query.length() == 0 && !url.contains("?") ? '?' : '&')
                    .append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return connection;
    }

    /** Fetches the whole file in the background; onSuccess receives its bytes, on the main thread. */
    @Override
    public void execute(JsonCallback callback) {
        NetworkUtils.executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open(0);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    mainHandler.post(() -> callback.onError(new AdError(code, "response code " + code)));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        body.write(buffer, 0, n);
                    }
                }
                mainHandler.post(() -> callback.onSuccess(body.toByteArray()));
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(new AdError(-1, String.valueOf(e))));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}

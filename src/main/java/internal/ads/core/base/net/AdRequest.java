/*
 * Builds a form POST from the params collected by RequestBuilder, sends it on
 * NetworkUtils.executor, and parses the JSON reply into a Result. The Result, or an AdError, is
 * posted to the JsonCallback on the main thread. Network work never touches the caller's thread,
 * and the callback never runs on the worker.
 */
package internal.ads.core.base.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrono.sdk.callback.JsonCallback;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.response.Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import internal.ads.core.base.net.api.RequestBuilder;
import sdk.internal.core.http.error.AdError;
import u58f.u58f.u58f.network.NetworkUtils;

/**
 * Posts the params as a form on a background thread and hands the parsed Result to the callback on
 * the main thread.
 */
public class AdRequest<T> extends RequestBuilder<T, AdRequest<T>> {
    /**
     * Main-looper handler, so every callback runs on the UI thread whatever thread executed the
     * request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdRequest(String url) {
        super(url);
    }

    public void execute(JsonCallback callback) {
        NetworkUtils.executor.execute(() -> {
            try {
                Result result = post();
                mainHandler.post(() -> callback.onSuccess(result));
            } catch (HttpError e) {
                // An HTTP status failure keeps its status code in the AdError; any other failure,
                // including unparsable JSON, becomes code -1 with the exception's text.
                mainHandler.post(() -> callback.onError(new AdError(e.code, e.getMessage())));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(new AdError(-1, String.valueOf(e))));
            }
        });
    }

    private Result post() throws Exception {
        StringBuilder form = new StringBuilder();
        // Params are encoded in insertion order, since the map is a LinkedHashMap. For example,
        // unit "a b" and n 2 become unit=a+b&n=2. A null value is sent as the text null.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second limits for both connecting and reading; a timeout surfaces as the generic
            // -1 error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, throws
            // HttpError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpError(code, "response code " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            // getAsJsonObject throws when the body is not a JSON object, which ends in the -1
            // error path.
            JsonObject json = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            Gson gson = new Gson();
            Result result = gson.fromJson(json, Result.class);
            JsonElement data = json.get("data");
            // When data is an object with an ads key, it is parsed again as AdResponse. Otherwise
            // Gson leaves it as its generic Object form: a Map for objects, or a list, string or
            // number for other JSON.
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has("ads")) {
                result.data = gson.fromJson(data, AdResponse.class);
            }
            return result;
        } finally {
            // Runs on success and on every failure, so the connection is released either way.
            connection.disconnect();
        }
    }

    /**
     * Carries the HTTP status so that execute can tell it apart from other failures.
     */
    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}

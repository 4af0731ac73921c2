/*
 * Stand-in for com.torrono's ad server (config, ads_info, user_behavior and sdk_log endpoints) and for
 * the tracking, win-notice and reward-notify URLs its ads name, and the APK its apk and interactive ads
 * download (a placeholder zip). Not the real server: it answers from
 * the "torrono" part of stubs/data/ads.json ("units": the answer of ads_info per unitid; "apps": the
 * token of each app id; "config": the SDK config), and decrypts each posted log event for tests.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TorronoRoutes {
    /** Every event sdk_log received, decrypted, as its fields. */
    public static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    /** sdk_log answers 503 to this many posts before it accepts them again. */
    public static final AtomicInteger logFailures = new AtomicInteger();
    /** While set, the APK's answer waits until the latch opens (10 s at most): a download that is still loading. */
    public static volatile CountDownLatch apkHold;

    static void install(AdServerStandIn s) {
        s.route("/api/tracker/config/sdk_conf", hit -> ok(s.data("torrono").get("config")));
        s.route("/api/adx/adx/ads_info", hit -> ads(s.data("torrono"), form(hit.body).get("unitid")));
        s.route("/api/tracker/tracking/user_behavior", hit -> ok(null));
        s.route("/tracking/sdk_log", hit -> log(s.data("torrono"), hit));
        // impression/click trackers, win notices and reward notifications of the ads in the data
        s.route("/torrono/", hit -> ok(null));
        s.route("/files/torrono_app.apk", hit -> {
            CountDownLatch hold = apkHold;
            try {
                if (hold != null) {
                    hold.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new AdServerStandIn.Response(200, "application/vnd.android.package-archive",
                    Files.readAllBytes(new File(s.dataDir, "files/torrono_app.apk").toPath()));
        });
    }

    private static AdServerStandIn.Response ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        body.addProperty("msg", "ok");
        body.add("data", data);
        return AdServerStandIn.Response.json(body.toString());
    }

    /** The unit's answer as given in the data; "http_status" makes a failed HTTP answer; unknown units get 40101. */
    private static AdServerStandIn.Response ads(JsonObject data, String unitId) {
        JsonObject unit = unitId == null ? null : data.getAsJsonObject("units").getAsJsonObject(unitId);
        if (unit == null) {
            return AdServerStandIn.Response.json("{\"status\":40101,\"msg\":\"ad unit does not exist\"}");
        }
        if (unit.has("http_status")) {
            return new AdServerStandIn.Response(unit.get("http_status").getAsInt(), "text/plain", new byte[0]);
        }
        return AdServerStandIn.Response.json(unit.toString());
    }

    /** The body is AES/CBC (zero padded, key and IV = the app's token), Base64; its text is "k=v`k=v|||k=v`...". */
    private static AdServerStandIn.Response log(JsonObject data, AdServerStandIn.Hit hit) throws java.io.IOException {
        if (logFailures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return new AdServerStandIn.Response(503, "text/plain", new byte[0]);
        }
        byte[] token = data.getAsJsonObject("apps").get(form(hit.query).get("appid")).getAsString()
                .getBytes(StandardCharsets.UTF_8);
        String text;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(token, "AES"), new IvParameterSpec(token));
            text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(hit.body)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return new AdServerStandIn.Response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> event = new HashMap<>();
        for (String field : text.replace("\0", "").replace("|||", "`").split("`")) {
            int eq = field.indexOf('=');
            event.put(field.substring(0, eq), field.substring(eq + 1));
        }
        events.add(event);
        return ok(null);
    }

    private static Map<String, String> form(String text) throws java.io.IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}

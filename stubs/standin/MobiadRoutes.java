/*
 * Stand-in for com.jalterel.mobiad's ad server (not the real server): its routes on AdServerStandIn.
 * /configs answers the SDK config and /query the ad config of one placement, both from the "mobiad"
 * object of stubs/data/ads.json; /report accepts each event, which AdServerStandIn records and
 * reported() reads back. Answers are {code, message, rid, data}; code 0 is success.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class MobiadRoutes {

    /** The server code of a placement that has no ad (the SDK reports 20000 + code). */
    public static final int NO_AD = 1;

    private MobiadRoutes() {
    }

    static void install(AdServerStandIn s) {
        AtomicInteger rids = new AtomicInteger();
        s.route("/configs", hit -> answer(0, "ok", "rid-" + rids.incrementAndGet(), s.data("mobiad").get("configs")));
        s.route("/query", hit -> {
            String rid = "rid-" + rids.incrementAndGet();
            String placementId = body(hit).get("placementId").getAsString();
            JsonElement ad = s.data("mobiad").getAsJsonObject("placements").get(placementId);
            if (ad == null) {
                return answer(NO_AD, "no ad for placement " + placementId, rid, null);
            }
            // a placement given as a string is answered with that text as it is (a malformed answer)
            if (ad.isJsonPrimitive()) {
                return new AdServerStandIn.Response(200, "application/json", ad.getAsString().getBytes(StandardCharsets.UTF_8));
            }
            return answer(0, "ok", rid, ad);
        });
        s.route("/report", hit -> answer(0, "ok", "rid-" + rids.incrementAndGet(), null));
    }

    /** The events posted to /report so far, in order. */
    public static List<String> reported(AdServerStandIn s) {
        List<String> events = new ArrayList<>();
        for (AdServerStandIn.Hit hit : s.hits("/report")) {
            events.add(body(hit).get("event").getAsString());
        }
        return events;
    }

    private static JsonObject body(AdServerStandIn.Hit hit) {
        return JsonParser.parseString(hit.body).getAsJsonObject();
    }

    private static AdServerStandIn.Response answer(int code, String message, String rid, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.addProperty("rid", rid);
        json.add("data", data);
        return AdServerStandIn.Response.json(json.toString());
    }
}

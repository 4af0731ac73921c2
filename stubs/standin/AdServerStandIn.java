/*
 * Stand-in for the two ad servers (com.torrono's config/ads/behavior/log endpoints and com.jalterel.mobiad's
 * /configs, /query, /report). Not the real servers: a small in-process HTTP server on a free loopback port that
 * answers from the JSON data file stubs/data/ads.json, serves the files under stubs/data/files and records every
 * request it receives so that a test or example can read them. Each SDK's routes are added by its own class
 * beside this one.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class AdServerStandIn {

    /** One request the stand-in received. */
    public static class Hit {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Hit(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** Answers one route; returns the response body (null: 404). */
    public interface Route {
        Response answer(Hit hit) throws IOException;
    }

    public static class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final File DEFAULT_DATA = new File("stubs/data");

    private final HttpServer server;
    final File dataDir;
    private final List<Hit> hits = new CopyOnWriteArrayList<>();

    private AdServerStandIn(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        route("/files/", hit -> {
            File file = new File(dataDir, hit.path.substring(1));
            if (!file.isFile()) {
                return null;
            }
            return new Response(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        });
        // tracking URLs of web ads (com.quarotra.thirdParty's goToUrl): recorded, answered empty
        route("/track/", hit -> new Response(200, "text/plain", new byte[0]));
    }

    /** Starts the stand-in on a free loopback port, with the data under stubs/data. */
    public static AdServerStandIn start() throws IOException {
        return start(DEFAULT_DATA);
    }

    public static AdServerStandIn start(File dataDir) throws IOException {
        AdServerStandIn standIn = new AdServerStandIn(dataDir);
        // each SDK's routes
        TorronoRoutes.install(standIn);
        MobiadRoutes.install(standIn);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request received so far, in order. */
    public List<Hit> hits() {
        return hits;
    }

    /** The requests whose path starts with the prefix. */
    public List<Hit> hits(String pathPrefix) {
        List<Hit> found = new CopyOnWriteArrayList<>();
        for (Hit hit : hits) {
            if (hit.path.startsWith(pathPrefix)) {
                found.add(hit);
            }
        }
        return found;
    }

    /** One SDK's part ("torrono", "mobiad") of the data file, with {{base}} replaced by this server's URL. */
    public JsonObject data(String sdk) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "ads.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{{base}}", url())).getAsJsonObject().getAsJsonObject(sdk);
    }

    /** Adds a route for every path starting with the prefix; every request is recorded before it is answered. */
    public void route(String pathPrefix, Route route) {
        server.createContext(pathPrefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Hit hit = new Hit(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
                hits.add(hit);
                Response response;
                try {
                    response = route.answer(hit);
                } catch (RuntimeException e) {
                    response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                if (response == null) {
                    response = new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().set("Content-Type", response.type);
                exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}

/*
 * Stand-in for the app's REST backend (JSONfunctions.baseUrl + "api/..."), for runs and tests on
 * this machine. It listens on 127.0.0.1 only and never contacts any address. Content comes from
 * /backend/seed.json on the class path; installations, push history, favourites and ratings live
 * in memory. "{base}" in the seed becomes this server's own address, and any images/*.png path is
 * answered with a small one-colour PNG.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HTTP server answering the app's api/... paths with JSON objects.
 */
public class BackendServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final HttpServer server;
    private final JSONObject seed;
    /** Creation and update time of seed items that carry none. */
    private final String started = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    private final Map<String, Installation> installations = new HashMap<>();
    private int nextMessageId = 1;

    /** One device: its push token, language, push history, favourites and ratings. */
    private static class Installation {
        String token = "";
        String lang = "";
        final List<JSONObject> messages = new ArrayList<>();
        /** Favourite ("type/id") to the is_user_allowed value it was last sent with. */
        final Map<String, String> favourites = new HashMap<>();
        final Map<String, Integer> ratings = new HashMap<>();
    }

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server on the port in args[0] (default 8080) until the process ends. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BackendServer listening on " + backend.base());
    }

    /** Number of favourites stored for that installation (0 when unknown). */
    public synchronized int favouriteCount(String installationId) {
        Installation inst = installations.get(installationId);
        return inst == null ? 0 : inst.favourites.size();
    }

    /** Number of push-history messages left for that installation (0 when unknown). */
    public synchronized int messageCount(String installationId) {
        Installation inst = installations.get(installationId);
        return inst == null ? 0 : inst.messages.size();
    }

    /** The is_user_allowed value sent with that favourite ("type/id"), or null when none. */
    public synchronized String favouriteAllowed(String installationId, String favourite) {
        Installation inst = installations.get(installationId);
        return inst == null ? null : inst.favourites.get(favourite);
    }

    /** The rating that installation gave the service, or null when none. */
    public synchronized Integer rating(String installationId, String serviceId) {
        Installation inst = installations.get(installationId);
        return inst == null ? null : inst.ratings.get(serviceId);
    }

    private String base() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.startsWith("images/") && path.endsWith(".png")) {
                send(ex, 200, png(path.hashCode() & 0xFFFFFF), "image/png");
                return;
            }
            // Query parameters first, then the keys of a JSON body (or form data when it is no JSON).
            JSONObject params = new JSONObject();
            readForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            if (!body.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        params.put(key, json.get(key));
                    }
                } catch (JSONException e) {
                    readForm(body, params);
                }
            }
            JSONObject answer;
            synchronized (this) {
                answer = answer(ex.getRequestMethod(), path, params);
            }
            if (answer == null) {
                System.err.println("BackendServer: no route for " + ex.getRequestMethod() + " /" + path);
            }
            String text = answer == null ? "{}" : answer.toString().replace("{base}", base());
            send(ex, answer == null ? 404 : 200, text.getBytes(UTF_8), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{}".getBytes(UTF_8), "application/json");
        } finally {
            ex.close();
        }
    }

    /** The answer for one request, or null for an unknown path. */
    private JSONObject answer(String method, String path, JSONObject p) throws JSONException {
        String lang = p.optString("lang").isEmpty() ? "en" : p.optString("lang");
        String id = p.optString("installationId");
        if (path.equals("api/registerDevice")) {
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
            }
            Installation inst = installation(id);
            inst.token = p.optString("deviceToken");
            inst.lang = p.optString("deviceLanguage");
            return new JSONObject().put("installationId", id);
        }
        if (path.startsWith("api/flight/")) {
            return new JSONObject().put("flights", flights(path.substring("api/flight/".length())));
        }
        Installation inst = installation(id);
        JSONObject done = new JSONObject().put("success", inst != null);
        switch (path) {
            case "api/flights":
                return new JSONObject().put("flights", flights(null));
            case "api/banners":
            case "api/news":
            case "api/services":
                String key = path.substring(4);
                return new JSONObject().put(key, items(key, lang));
            case "api/couponCategories":
                return new JSONObject().put("categories", items("categories", lang));
            case "api/pages":
                return new JSONObject().put("pages", items("pages", null));
            case "api/coupons":
                return new JSONObject().put("coupons", coupons());
            case "api/weather":
                JSONArray weather = items("weather", lang);
                return new JSONObject().put("weather", weather.length() > 0 ? weather.getJSONObject(0) : new JSONObject());
            case "api/pushHistory":
                return new JSONObject().put("pushMessages", new JSONArray(inst == null ? List.of() : inst.messages));
            case "api/pushHistoryDelete":
                if (inst != null) {
                    inst.messages.removeIf(m -> m.optString("id").equals(p.optString("id")));
                }
                return done;
            case "api/pushHistoryDeleteAll":
                if (inst != null) {
                    inst.messages.clear();
                }
                return done;
            case "api/favourite":
                if (inst != null) {
                    String favourite = p.optString("favoritable_type") + "/" + p.optString("favoritable_id");
                    if (method.equals("DELETE")) {
                        inst.favourites.remove(favourite);
                    } else {
                        inst.favourites.put(favourite, p.optString("is_user_allowed"));
                    }
                }
                return done;
            case "api/ratings":
                if (inst != null) {
                    inst.ratings.put(p.getString("service_id"), p.getInt("rating"));
                }
                return done;
            default:
                return null;
        }
    }

    /**
     * The installation with that id, created (and given the seed's push messages, newest first)
     * when unknown; null for an empty id.
     */
    private Installation installation(String id) throws JSONException {
        if (id.isEmpty()) {
            return null;
        }
        Installation inst = installations.get(id);
        if (inst == null) {
            inst = new Installation();
            JSONArray seeded = seed.getJSONArray("messages");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject m = seeded.getJSONObject(i);
                String time = LocalDateTime.now().minusMinutes(m.getInt("minutes_ago")).format(MINUTE);
                inst.messages.add(copy(new JSONObject().put("id", "m" + nextMessageId++)
                        .put("message", m.getString("message")).put("created_at", time)));
            }
            inst.messages.sort(Comparator.comparing((JSONObject m) -> m.optString("created_at")).reversed());
            installations.put(id, inst);
        }
        return inst;
    }

    /** Copies of the seed's items under key, only those in lang unless lang is null. */
    private JSONArray items(String key, String lang) throws JSONException {
        JSONArray all = seed.getJSONArray(key);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (lang == null || lang.equals(item.optString("lang"))) {
                out.put(copy(item));
            }
        }
        return out;
    }

    /** All flights (or the one with that id), dated from the seed's day offset -1/0/1 and today. */
    private JSONArray flights(String flightId) throws JSONException {
        JSONArray all = items("flights", null);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (flightId != null && !flightId.equals(f.getString("id"))) {
                continue;
            }
            int day = f.getInt("day");
            f.remove("day");
            f.put("tegnap", day == -1 ? 1 : 0).put("ma", day == 0 ? 1 : 0).put("holnap", day == 1 ? 1 : 0);
            f.put("tervezett_datum", LocalDate.now().plusDays(day).format(DAY));
            out.put(f);
        }
        return out;
    }

    /** Coupons of every language, valid from and to the seed's day offsets around now. */
    private JSONArray coupons() throws JSONException {
        JSONArray out = items("coupons", null);
        LocalDateTime now = LocalDateTime.now();
        for (int i = 0; i < out.length(); i++) {
            JSONObject c = out.getJSONObject(i);
            c.put("coupon_valid_after", now.plusDays(c.getInt("valid_after_days")).format(MINUTE));
            c.put("coupon_valid_before", now.plusDays(c.getInt("valid_before_days")).format(MINUTE));
            c.remove("valid_after_days");
            c.remove("valid_before_days");
        }
        return out;
    }

    /** A deep copy carrying both spellings: id/objectId, created_at/createdAt, updated_at/updatedAt. */
    private JSONObject copy(JSONObject item) throws JSONException {
        JSONObject c = new JSONObject(item.toString());
        twin(c, "id", "objectId", null);
        twin(c, "created_at", "createdAt", started);
        twin(c, "updated_at", "updatedAt", c.optString("created_at"));
        return c;
    }

    private static void twin(JSONObject o, String a, String b, String fallback) throws JSONException {
        String value = o.has(a) ? o.getString(a) : o.has(b) ? o.getString(b) : fallback;
        if (value != null) {
            o.put(a, value);
            o.put(b, value);
        }
    }

    private static void readForm(String text, JSONObject into) throws JSONException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    /** A 64x64 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }
}

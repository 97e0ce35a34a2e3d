// Stand-in for the indoor-location SDK's servers (api.example, errors.example): registration, alarm
// reset, mall lookup by position or Wi-Fi (with the SDK's switches, a mall's own over them), indoor
// position with its deal, beacon settings, beacon scan reports, queued requests and error reports,
// computed from the request and stubs/data/indoor.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

final class IndoorRoutes {

    static final String API = "api.example";
    static final String ERRORS = "errors.example";
    /** Sessions issued, by mobile id. */
    static final Map<String, Long> SESSIONS = new ConcurrentHashMap<>();
    static final AtomicLong NEXT_SESSION = new AtomicLong(1000);

    static void register() {
        StubServer.route(API, req -> answer(req.url));
        StubServer.route(ERRORS, req -> answer(req.url));
    }

    /** The request's parameters; a base64 "data" parameter stands for the whole query. */
    static Map<String, String> params(HttpUrl url) {
        Map<String, String> params = new LinkedHashMap<>();
        String data = url.queryParameter("data");
        if (data == null) {
            for (String name : url.queryParameterNames()) params.put(name, url.queryParameter(name));
            return params;
        }
        HttpUrl inner = HttpUrl.parse("http://x/?" + decode(data));
        if (inner == null) return params;
        for (String name : inner.queryParameterNames()) params.put(name, inner.queryParameter(name));
        return params;
    }

    static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
    }

    static JsonObject sdk() throws Exception {
        return StubServer.json("indoor/sdk.json").getAsJsonObject();
    }

    static JsonArray malls() throws Exception {
        return StubServer.json("indoor/malls.json").getAsJsonArray();
    }

    static boolean knownSession(String sid) {
        try {
            return SESSIONS.containsValue(Long.valueOf(sid));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static MockResponse answer(HttpUrl url) throws Exception {
        String path = url.encodedPath().substring(1);
        Map<String, String> p = params(url);
        JsonObject out = new JsonObject();
        switch (path) {
            case "":
                return StubServer.ok("text/plain", "ok");
            case "sdk_register": {
                JsonObject sdk = sdk();
                String devKey = p.containsKey("dk") ? p.get("dk") : p.get("dev_key");
                String mobileId = p.containsKey("mID") ? p.get("mID") : p.get("mobileID");
                if (mobileId == null || !sdk.getAsJsonArray("devKeys").contains(new JsonPrimitive(String.valueOf(devKey)))) {
                    out.addProperty("retry_timeout", sdk.get("retryTimeoutHours").getAsString());
                    return StubServer.json(out);
                }
                out.addProperty("SessionID", SESSIONS.computeIfAbsent(mobileId, m -> NEXT_SESSION.incrementAndGet()));
                for (String key : new String[]{"LongSleep", "ShortSleep", "Status", "backendServer", "errorReporting"}) {
                    out.add(key, sdk.get(key));
                }
                return StubServer.json(out);
            }
            case "is_reset":
                if (!knownSession(p.get("sid"))) return StubServer.status(404).setBody("{\"error\":\"unknown session\"}");
                out.add("reset_id", sdk().get("reset_id"));
                return StubServer.json(out);
            case "find_mall":
            case "wifi_find_mall": {
                JsonObject mall = path.equals("find_mall") ? mallAt(p.get("lat"), p.get("long")) : mallByWifi(scans(p), null);
                out.addProperty("mall", mall == null ? "0" : mall.get("id").getAsString());
                // the SDK's switches, with the mall's own over them
                JsonObject switches = sdk().getAsJsonObject("switches");
                if (mall != null && mall.has("switches")) {
                    for (Map.Entry<String, JsonElement> e : mall.getAsJsonObject("switches").entrySet()) switches.add(e.getKey(), e.getValue());
                }
                for (Map.Entry<String, JsonElement> e : switches.entrySet()) out.add(e.getKey(), e.getValue());
                return StubServer.json(out);
            }
            case "get_indoor_location":
                return StubServer.json(indoor(p));
            case "get_uuid":
                return beacon(p);
            case "gib": {
                int count = Integer.parseInt(p.get("c"));
                out.addProperty("count", count);
                return StubServer.json(out);
            }
            case "unsend_request": {
                HttpUrl inner = HttpUrl.parse(decode(url.queryParameter("data")));
                if (inner == null) return StubServer.status(400);
                out.addProperty("replayed", answer(inner).getStatus());
                return StubServer.json(out);
            }
            case "cached_find_mall": case "cached_wifi_find_mall": case "cached_get_indoor_location":
            case "cached_gib": case "cached_error_reporting": case "trace": {
                String data = url.queryParameter("data");
                if (data == null || url.queryParameter("ts") == null) return StubServer.status(400);
                out.addProperty("received", decode(data).length());
                return StubServer.json(out);
            }
            case "error_reporting":
                if (p.get("error_text") == null || p.get("ts") == null) return StubServer.status(400);
                out.addProperty("status", "ok");
                return StubServer.json(out);
            default:
                if (path.startsWith("deal/")) return deal(path.substring(5));
                return null;
        }
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The nearest mall whose radius holds the position. */
    static JsonObject mallAt(String lat, String lng) throws Exception {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        try {
            for (JsonElement e : malls()) {
                JsonObject mall = e.getAsJsonObject();
                double d = meters(Double.parseDouble(lat), Double.parseDouble(lng), mall.get("lat").getAsDouble(), mall.get("lng").getAsDouble());
                if (d <= mall.get("radius").getAsDouble() && d < bestDistance) {
                    best = mall;
                    bestDistance = d;
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        return best;
    }

    /** The mall of the strongest scanned access point it knows (ssid_i/dbm_i, or s<i>/d<i>). */
    static JsonObject mallByWifi(Map<String, Integer> scans, String mallId) throws Exception {
        JsonObject best = null;
        int bestLevel = Integer.MIN_VALUE;
        for (JsonElement e : malls()) {
            JsonObject mall = e.getAsJsonObject();
            if (mallId != null && !mallId.equals(mall.get("id").getAsString())) continue;
            for (Map.Entry<String, Integer> scan : scans.entrySet()) {
                if (accessPoint(mall, scan.getKey()) != null && scan.getValue() > bestLevel) {
                    best = mall;
                    bestLevel = scan.getValue();
                }
            }
        }
        return best;
    }

    static Map<String, Integer> scans(Map<String, String> p) {
        Map<String, Integer> scans = new LinkedHashMap<>();
        for (int i = 1; ; i++) {
            String bssid = p.containsKey("ssid_" + i) ? p.get("ssid_" + i) : p.get("s" + i);
            String level = p.containsKey("dbm_" + i) ? p.get("dbm_" + i) : p.get("d" + i);
            if (bssid == null || level == null) return scans;
            scans.put(bssid, Integer.parseInt(level));
        }
    }

    static JsonObject accessPoint(JsonObject mall, String bssid) {
        for (JsonElement e : mall.getAsJsonArray("accessPoints")) {
            if (e.getAsJsonObject().get("bssid").getAsString().equalsIgnoreCase(bssid)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Position: the known access points' places weighted by signal; floor: the strongest one's; deal: the nearest on that floor. */
    static JsonObject indoor(Map<String, String> p) throws Exception {
        String mallId = p.containsKey("mall") ? p.get("mall") : p.get("m");
        Map<String, Integer> scans = scans(p);
        JsonObject mall = mallByWifi(scans, mallId);
        if (mall == null) mall = mallByWifi(scans, null);
        JsonObject out = new JsonObject();
        if (mall == null) return out;
        double lat = 0, lng = 0, weights = 0;
        int floor = 0, strongest = Integer.MIN_VALUE;
        for (Map.Entry<String, Integer> scan : scans.entrySet()) {
            JsonObject ap = accessPoint(mall, scan.getKey());
            if (ap == null) continue;
            double w = Math.max(1, 100 + scan.getValue());
            lat += w * ap.get("lat").getAsDouble();
            lng += w * ap.get("lng").getAsDouble();
            weights += w;
            if (scan.getValue() > strongest) {
                strongest = scan.getValue();
                floor = ap.get("floor").getAsInt();
            }
        }
        lat /= weights;
        lng /= weights;
        out.addProperty("lat", lat);
        out.addProperty("lng", lng);
        out.addProperty("floor", floor);
        JsonObject deal = null;
        double nearest = Double.MAX_VALUE;
        for (JsonElement e : mall.getAsJsonArray("deals")) {
            JsonObject d = e.getAsJsonObject();
            double m = meters(lat, lng, d.get("lat").getAsDouble(), d.get("lng").getAsDouble());
            if (d.get("floor").getAsInt() == floor && m < nearest) {
                deal = d;
                nearest = m;
            }
        }
        if (deal != null) {
            out.addProperty("URL", "https://" + API + "/deal/" + deal.get("id").getAsString());
            out.add("title", deal.get("title"));
            out.add("content", deal.get("content"));
            if (deal.has("deeplink")) out.add("deal_deeplink", deal.get("deeplink"));
        }
        return out;
    }

    /** Beacon settings: the mall's, with five uuids and a minor made for this session. */
    static MockResponse beacon(Map<String, String> p) throws Exception {
        String sid = p.get("sid");
        if (!knownSession(sid)) return StubServer.status(404);
        for (JsonElement e : malls()) {
            JsonObject mall = e.getAsJsonObject();
            if (!mall.get("id").getAsString().equals(p.get("mall"))) continue;
            JsonObject out = mall.getAsJsonObject("beacon").deepCopy();
            int id = Integer.parseInt(mall.get("id").getAsString());
            long session = Long.parseLong(sid);
            out.addProperty("major1B", String.valueOf(id / 256));
            out.addProperty("major2B", String.valueOf(id % 256));
            out.addProperty("minor1B", String.valueOf(session / 256 % 256));
            out.addProperty("minor2B", String.valueOf(session % 256));
            for (int i = 1; i <= 5; i++) {
                out.addProperty("uuid_" + i, UUID.nameUUIDFromBytes((mall.get("id").getAsString() + ":" + sid + ":" + i).getBytes()).toString());
            }
            return StubServer.json(out);
        }
        return StubServer.status(404);
    }

    static MockResponse deal(String id) throws Exception {
        for (JsonElement m : malls()) {
            for (JsonElement e : m.getAsJsonObject().getAsJsonArray("deals")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("id").getAsString().equals(id)) {
                    return StubServer.ok("text/html; charset=utf-8", "<html><head><title>" + d.get("title").getAsString()
                            + "</title></head><body><h1>" + d.get("title").getAsString() + "</h1><p>"
                            + d.get("content").getAsString() + "</p></body></html>");
                }
            }
        }
        return StubServer.status(404);
    }
}

// Stand-in for the seamless ad hosts: the ad manifest (s.mediahost.example/q/s/admanifest/android/
// <appId>/<phone|tablet>/<versionName>-<versionCode>.json), chosen from stubs/data/ads/manifests.json
// by app id, device type and the newest entry whose fromVersionCode the asking version has reached;
// and the debug screen's test manifests (s3-eu-west-1.amazonaws.com/ad-example/carbon_seamless/
// iosdebug/): manifest_list.json lists stubs/data/ads/test_manifests.json, manifests/<n>.json serves one.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

final class AdRoutes {
    private static final Pattern MANIFEST = Pattern.compile("/q/s/admanifest/android/([^/]+)/([^/]+)/[^/]*?-?(\\d+)\\.json");
    private static final String TEST_HOST = "s3-eu-west-1.amazonaws.com";
    private static final String TEST_FOLDER = "/ad-example/carbon_seamless/iosdebug/";
    private static final Pattern TEST_MANIFEST = Pattern.compile(TEST_FOLDER + "manifests/(\\d+)\\.json");

    private AdRoutes() {
    }

    static void register() {
        StubServer.route("s.mediahost.example", AdRoutes::manifest);
        StubServer.route(TEST_HOST, AdRoutes::testManifests);
    }

    private static MockResponse manifest(StubServer.Request request) throws Exception {
        if (!request.path.startsWith("/q/s/admanifest/")) {
            return null;
        }
        Matcher m = MANIFEST.matcher(request.path);
        JsonObject apps = StubServer.json("ads/manifests.json").getAsJsonObject();
        JsonObject app = m.matches() && apps.has(m.group(1)) ? apps.getAsJsonObject(m.group(1)) : null;
        if (app == null || !app.has(m.group(2))) {
            return StubServer.status(404);
        }
        long versionCode = Long.parseLong(m.group(3));
        JsonObject chosen = null;
        for (JsonElement entry : app.getAsJsonArray(m.group(2))) {
            long from = entry.getAsJsonObject().get("fromVersionCode").getAsLong();
            if (from <= versionCode && (chosen == null || from > chosen.get("fromVersionCode").getAsLong())) {
                chosen = entry.getAsJsonObject();
            }
        }
        return chosen == null ? StubServer.status(404) : wrap(chosen.get("manifest"));
    }

    private static MockResponse testManifests(StubServer.Request request) throws Exception {
        if (!request.path.startsWith(TEST_FOLDER)) {
            return null;
        }
        JsonArray manifests = StubServer.json("ads/test_manifests.json").getAsJsonArray();
        if (request.path.equals(TEST_FOLDER + "manifest_list.json")) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < manifests.size(); i++) {
                JsonObject item = new JsonObject();
                item.add("name", manifests.get(i).getAsJsonObject().get("name"));
                item.addProperty("url", "https://" + TEST_HOST + TEST_FOLDER + "manifests/" + i + ".json");
                list.add(item);
            }
            return wrap(list);
        }
        Matcher m = TEST_MANIFEST.matcher(request.path);
        int index = m.matches() ? Integer.parseInt(m.group(1)) : -1;
        return index >= 0 && index < manifests.size()
                ? wrap(manifests.get(index).getAsJsonObject().get("manifest")) : StubServer.status(404);
    }

    private static MockResponse wrap(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return StubServer.ok("application/json; charset=utf-8", answer.toString());
    }
}

// Stand-in for the update check (q/s/mobileversioncontroller/check.ashx): compares the asking app's
// version code with the latest and minimum versions stubs/data/update/versions.json holds for its
// platform and package.
package server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class UpdateRoutes {
    private UpdateRoutes() {
    }

    static void register() {
        StubServer.route("s.mediahost.example", UpdateRoutes::check);
    }

    private static MockResponse check(StubServer.Request request) throws Exception {
        if (!request.path.equals("/q/s/mobileversioncontroller/check.ashx")) {
            return null;
        }
        JsonObject versions = StubServer.json("update/versions.json").getAsJsonObject();
        JsonObject platform = versions.getAsJsonObject(String.valueOf(request.query("platform")));
        JsonObject app = platform == null ? null : platform.getAsJsonObject(String.valueOf(request.query("appId")));
        long version;
        try {
            version = Long.parseLong(String.valueOf(request.query("version")));
        } catch (NumberFormatException e) {
            return StubServer.status(400);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean available = app != null && version < app.get("latest").getAsLong();
        answer.put("updateAvailable", available);
        answer.put("forceUpdate", app != null && version < app.get("minimum").getAsLong());
        if (available) {
            answer.put("title", app.get("title").getAsString());
            answer.put("message", app.get("message").getAsString());
        }
        return StubServer.json(answer);
    }
}

// Stand-in for the content API's feeds (cms.tvchannel.example/api/feeds/<name>): each feed of
// stubs/data/content/feeds.json is the supercontents items its "where" condition ({Field: value}, as in
// q) takes, queried like the collection; "wrap" puts the answer in an object under that key.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;

final class FeedRoutes {
    private static final String PREFIX = "/api/feeds/";

    private FeedRoutes() {
    }

    static void register() {
        StubServer.route(ContentRoutes.HOST, FeedRoutes::feed);
    }

    private static MockResponse feed(StubServer.Request request) throws Exception {
        if (!request.path.startsWith(PREFIX)) {
            return null;
        }
        JsonObject feeds = StubServer.json("content/feeds.json").getAsJsonObject();
        String name = request.path.substring(PREFIX.length());
        if (!feeds.has(name)) {
            return StubServer.status(404);
        }
        JsonObject feed = feeds.getAsJsonObject(name);
        Predicate<JsonObject> where = ContentRoutes.q(feed.getAsJsonObject("where"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : ContentRoutes.collection()) {
            if (where.test(item)) {
                items.add(item);
            }
        }
        if (!feed.has("wrap")) {
            return StubServer.json(ContentRoutes.query(items, request));
        }
        JsonObject answer = new JsonObject();
        answer.add(feed.get("wrap").getAsString(), ContentRoutes.query(items, request));
        return StubServer.json(answer);
    }
}

// Stand-in for the channel's other hosts the app reaches: the media CDN's geo-block list (files of
// stubs/data/content/geo/), the site's geo-IP lookup (the country stubs/data/content/geo/location.json
// places the device in), the image server (a small picture of one colour for any image path) and the
// stats server (article hits and video play hits, each answered with that item's count of hits so far).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

final class SiteRoutes {
    private static final Pattern SIZE = Pattern.compile("/(\\d+)x(\\d+)/");
    private static final Map<String, Integer> HITS = new ConcurrentHashMap<>();

    private SiteRoutes() {
    }

    static void register() {
        StubServer.route("s.media-cdn.example", SiteRoutes::geoBlockFiles);
        StubServer.route("www.tv-channel.example", SiteRoutes::geoIp);
        StubServer.route("img.tvchannel.example", SiteRoutes::image);
        StubServer.route("stats.example", SiteRoutes::hit);
    }

    /** POST /hit.ashx (form ItemId) or GET /playlog, /heartbeat, /event (query itemId). */
    private static MockResponse hit(StubServer.Request request) {
        String item = request.path.equals("/hit.ashx") ? HttpUrl.parse("http://form/?" + request.body).queryParameter("ItemId") : request.query("itemId");
        if (item == null || !request.path.matches("/(hit\\.ashx|playlog|heartbeat|event)")) {
            return StubServer.status(400);
        }
        return StubServer.ok("text/plain", String.valueOf(HITS.merge(request.path + " " + item, 1, Integer::sum)));
    }


    private static MockResponse geoBlockFiles(StubServer.Request request) throws Exception {
        String folder = "/q/s/MobileGeoBlock/";
        if (!request.path.startsWith(folder) || request.path.indexOf('/', folder.length()) >= 0) {
            return null;
        }
        String file = StubServer.data("content/geo/" + request.path.substring(folder.length()));
        return file == null ? StubServer.status(404) : StubServer.ok("application/json; charset=utf-8", file);
    }

    private static MockResponse geoIp(StubServer.Request request) throws Exception {
        if (!request.path.equals("/account/geoip")) {
            return null;
        }
        String country = StubServer.json("content/geo/location.json").getAsJsonObject().get("country").getAsString();
        return StubServer.json(Collections.singletonMap("result", country));
    }

    /** A tenth of the size the path names (900x540 gives 90x54), coloured from the path. */
    private static MockResponse image(StubServer.Request request) throws Exception {
        Matcher size = SIZE.matcher(request.path);
        boolean named = size.find();
        int width = named ? Math.max(1, Integer.parseInt(size.group(1)) / 10) : 90;
        int height = named ? Math.max(1, Integer.parseInt(size.group(2)) / 10) : 54;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((request.path.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return StubServer.bytes("image/png", png.toByteArray());
    }
}

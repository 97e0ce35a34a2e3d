// Stand-in server: answers, from the data in stubs/data, for every outside host the app reaches
// (content API, geo-block, ad manifest, update check, stats, images, the indoor SDK's API). It is
// one process of its own, an HTTP proxy on HTTP_PORT and a CONNECT/TLS proxy on HTTPS_PORT; the
// app's JVM reaches it through http(s).proxyHost/Port and trusts it through javax.net.ssl.trustStore.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public final class StubServer {

    /** The ports: those the app's JVM is pointed at (its proxy settings), else these defaults. */
    public static int HTTP_PORT = Integer.getInteger("http.proxyPort", 18080);
    public static int HTTPS_PORT = Integer.getInteger("https.proxyPort", 18443);
    /** Host of the control routes a test or the launcher uses: data overrides, down/up, the request log. */
    public static final String CONTROL_HOST = "stub.control";

    /** One route: answers a request, or returns null to let the next route try. */
    public interface Route {
        MockResponse answer(Request request) throws Exception;
    }

    /** A request as the routes see it: host and path from the request line or Host header. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final HttpUrl url;
        public final String body;

        Request(RecordedRequest recorded, boolean https) {
            this.method = recorded.getMethod();
            String target = recorded.getRequestLine().split(" ")[1];
            HttpUrl parsed = HttpUrl.parse(target);
            if (parsed == null) {
                String hostHeader = recorded.getHeader("Host");
                parsed = HttpUrl.parse((https ? "https://" : "http://") + hostHeader + target);
            }
            this.url = parsed;
            this.host = parsed.host();
            this.path = parsed.encodedPath();
            this.body = recorded.getBody().readUtf8();
        }

        public String query(String name) {
            return url.queryParameter(name);
        }
    }

    private static final Map<String, List<Route>> ROUTES = new LinkedHashMap<>();
    private static final Map<String, String> OVERRIDES = new ConcurrentHashMap<>();
    private static final List<String> LOG = new ArrayList<>();
    private static volatile boolean down;
    private static File dataDir = new File("stubs/data");

    /** Adds a route for a host; each part of the app registers its own in {@link #registerAll()}. */
    public static void route(String host, Route route) {
        ROUTES.computeIfAbsent(host, h -> new ArrayList<>()).add(route);
    }

    private static void registerAll() {
        UpdateRoutes.register();
        ContentRoutes.register();
        FeedRoutes.register();
        SiteRoutes.register();
        IndoorRoutes.register();
        AdRoutes.register();
        ScheduleRoutes.register();
    }

    // ---- data ----

    /** The text of a data file (a test's override first), or null when there is none. */
    public static String data(String name) throws IOException {
        String override = OVERRIDES.get(name);
        if (override != null) {
            return override;
        }
        File file = dataFile(name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** A file or folder of the data, as it is on disk. */
    public static File dataFile(String name) {
        return new File(dataDir, name);
    }

    public static JsonElement json(String name) throws IOException {
        String text = data(name);
        return text == null ? null : JsonParser.parseString(text);
    }

    public static MockResponse ok(String contentType, String body) {
        return new MockResponse().setHeader("Content-Type", contentType).setBody(body);
    }

    public static MockResponse json(Object value) {
        return ok("application/json; charset=utf-8", value instanceof String ? (String) value : new Gson().toJson(value));
    }

    public static MockResponse bytes(String contentType, byte[] content) {
        return new MockResponse().setHeader("Content-Type", contentType).setBody(new Buffer().write(content));
    }

    public static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }

    // ---- dispatch ----

    static MockResponse dispatch(Request request) throws Exception {
        synchronized (LOG) {
            LOG.add(request.method + " " + request.url);
        }
        if (CONTROL_HOST.equals(request.host)) {
            return control(request);
        }
        if (down) {
            return status(503);
        }
        List<Route> routes = ROUTES.get(request.host);
        if (routes != null) {
            for (Route route : routes) {
                MockResponse response = route.answer(request);
                if (response != null) {
                    return response;
                }
            }
        }
        return status(404);
    }

    private static MockResponse control(Request request) {
        String path = request.path;
        if (path.startsWith("/data/")) {
            OVERRIDES.put(path.substring("/data/".length()), request.body);
        } else if (path.equals("/reset")) {
            OVERRIDES.clear();
            down = false;
            synchronized (LOG) {
                LOG.clear();
            }
        } else if (path.equals("/down")) {
            down = true;
        } else if (path.equals("/up")) {
            down = false;
        } else if (path.equals("/log")) {
            synchronized (LOG) {
                return ok("text/plain", String.join("\n", LOG));
            }
        } else {
            return status(404);
        }
        return ok("text/plain", "ok");
    }

    private static Dispatcher dispatcher(final boolean https) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                if ("CONNECT".equals(recorded.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                try {
                    return StubServer.dispatch(new Request(recorded, https));
                } catch (Exception e) {
                    e.printStackTrace();
                    return status(500).setBody(String.valueOf(e));
                }
            }

            @Override
            public MockResponse peek() {
                return https ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                        : super.peek();
            }
        };
    }

    public static void main(String[] args) throws Exception {
        // As ensureRunning starts it: data folder, key store, HTTP and HTTPS ports.
        dataDir = new File(args[0]);
        String keyStore = args[1];
        HTTP_PORT = Integer.parseInt(args[2]);
        HTTPS_PORT = Integer.parseInt(args[3]);
        registerAll();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        MockWebServer http = new MockWebServer();
        http.setDispatcher(dispatcher(false));
        http.start(HTTP_PORT);
        MockWebServer https = new MockWebServer();
        https.useHttps(tls.getSocketFactory(), true);
        https.setProtocolNegotiationEnabled(false);
        https.setDispatcher(dispatcher(true));
        https.start(HTTPS_PORT);
        System.out.println("stub server: http proxy on " + HTTP_PORT + ", https proxy on " + HTTPS_PORT);
    }

    // ---- for the tests and the launcher ----

    /** Starts the server in a process of its own unless one already answers; it ends with this JVM. */
    public static synchronized void ensureRunning() {
        if (listening()) {
            return;
        }
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    StubServer.class.getName(), "stubs/data", "target/stub-server.p12",
                    String.valueOf(HTTP_PORT), String.valueOf(HTTPS_PORT)).redirectErrorStream(true)
                    .redirectOutput(new File("target/stub-server.log"));
            final Process process = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 200 && !listening(); i++) {
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends a control request (e.g. "/reset", "/down", "/data/name" with a body) and returns its answer. */
    public static String control(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + CONTROL_HOST + path).openConnection(
                new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", HTTP_PORT)));
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

package selsano.view.model;

/**
 * Addresses of the video play statistics (QuarkStats): hit urls and the host they name; the live
 * stream's content id, media path and category.
 */
public final class Constants {
    /**
     * These three hit urls all live on HIT_API_HOST; change the host and the urls together.
     */
    public static final String HIT_PLAYLOG_URL = "https://stats.example/playlog";
    public static final String HIT_HEARTBEAT_URL = "https://stats.example/heartbeat";
    public static final String HIT_EVENT_URL = "https://stats.example/event";
    public static final String HIT_API_HOST = "stats.example";
    /**
     * The live stream's id, media path and url name must stay consistent with each other.
     */
    public static final String LIVE_STREAM_ID = "LIVE";
    public static final String LIVE_STREAM_PATH = "/canli-yayin/yayin";
    public static final String LIVE_STREAM_URL = "canli-yayin";
}

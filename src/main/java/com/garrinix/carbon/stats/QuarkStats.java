/*
 * Sends playback analytics as HTTPS GET hits, namely play-log milestones, periodic heartbeats and
 * named events, normally through one shared instance. init must run first: it stores the context,
 * platform and player names, the target URLs and their Host header values, clears the milestone
 * flags and starts a new play session id. Each hit builds a query string of app, device and
 * playback fields, encodes it, starts an AsyncTask that reads the response, and then tells the
 * listener which kind of hit went out. A listener is expected to be set beforehand, since every
 * sender calls it without checking.
 */
package com.garrinix.carbon.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ProtocolException;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class QuarkStats {
    private static final String TAG = "QuarkStats";

    private static final String PLAY_LOG_TAG = "PlayLog";
    private static final String HEARTBEAT_TAG = "Heartbeat";
    private static final String EVENT_TAG = "Event";
    private static final String EXCEPTION_TAG = "Exception";
    private static final String RESPONSE_TAG = "Response";
    private static final String RESPONSE_CODE_TAG = "ResponseCode";

    /**
     * Event names sent as the e parameter by the two event wrappers.
     */
    private static final String SUB_DUB_EVENT_NAME = "dub_sub";
    private static final String BUFFER_WAIT_TIME_EVENT_NAME = "buffer_wait_time";

    private static final int LOG_TYPE_ERROR = 0;
    private static final int LOG_TYPE_VERBOSE = 1;

    /**
     * Lazily created by getInstance. The public constructor still allows separate instances, each
     * with its own flags and session id.
     */
    private static QuarkStats mInstance = null;

    private String platform;
    private String playerName;
    private String applicationUUID;

    private Context context;

    private boolean logEnable;

    private String playLogUrl;
    private String heartbeatUrl;
    private String eventUrl;

    /**
     * Sent as the Host request header of each hit, separately from the URL the connection opens.
     */
    private String playLogHost;
    private String heartbeatHost;
    private String eventHost;

    /**
     * One flag per play-log milestone. Each milestone fires at most once until init or
     * resetAllLogLevels clears the flags.
     */
    private boolean logLevelIn0;
    private boolean logLevelIn3;
    private boolean logLevelIn25;
    private boolean logLevelIn50;
    private boolean logLevelIn75;
    private boolean logLevelIn100;

    /**
     * Sent with every hit. It is replaced only by init or setRandomPlaySessionId.
     */
    private String playSessionId;

    private QuarkStatsSenderListener listener;

    public QuarkStats() {

    }

    public synchronized static QuarkStats getInstance() {
        if (mInstance == null) {
            mInstance = new QuarkStats();
        }
        return mInstance;
    }

    public QuarkStatsSenderListener getListener() {
        return listener;
    }

    public void setListener(QuarkStatsSenderListener listener) {
        this.listener = listener;
    }

    /**
     * Init is required
     */
    public void init(Context context, String platform, String playerName, String applicationUUID, String playLogUrl, String heartbeatUrl, String eventUrl, String playLogHost, String heartbeatHost, String eventHost) {
        this.context = context;
        this.platform = platform;
        this.playerName = playerName;
        this.applicationUUID = applicationUUID;
        this.playLogUrl = playLogUrl;
        this.heartbeatUrl = heartbeatUrl;
        this.eventUrl = eventUrl;
        this.playLogHost = playLogHost;
        this.heartbeatHost = heartbeatHost;
        this.eventHost = eventHost;
        this.logLevelIn0 = false;
        this.logLevelIn3 = false;
        this.logLevelIn25 = false;
        this.logLevelIn50 = false;
        this.logLevelIn75 = false;
        this.logLevelIn100 = false;
        this.playSessionId = UUID.randomUUID().toString();
    }

    public void sendAllHitsToQuarkStats(String itemId, String type, String userName, String sessionId, String mediaPath, long currentBitrate, long currentTime, int playTime, long totalTime, int heartbeatInterval, int playedTime, boolean isLive) {
        // A heartbeat goes out only when playedTime is a multiple of heartbeatInterval, and a
        // heartbeatInterval of 0 makes the modulo throw ArithmeticException. With an interval of
        // 30, playedTime 60 sends a heartbeat and the play log, while 61 sends only the play log.
        if ((playedTime % heartbeatInterval) == 0) {
            sendHitHeartbeatToQuarkStats(itemId, type, userName, sessionId, mediaPath, currentBitrate, currentTime, playTime, totalTime, heartbeatInterval, isLive);
        }
        sendHitPlayLogToQuarkStats(itemId, type, userName, sessionId, mediaPath, currentBitrate, currentTime, playTime, totalTime, isLive);
    }

    /**
     * Several milestones can fire in one call. For example, totalTime 600 and playTime 200 give
     * watchedPercent 33, so a first call sends level 0, level 103 because 200 is at least 180, and
     * level 33 for the 25 mark. The 25, 50 and 75 marks report the actual percent rather than the
     * threshold, and the last mark reports 100 once the percent reaches 96.
     */
    public void sendHitPlayLogToQuarkStats(String itemId, String type, String userName, String sessionId, String mediaPath, long currentBitrate, long currentTime, int playTime, long totalTime, boolean isLive) {
        String currentBitrateStr = String.valueOf(currentBitrate);
        int watchedPercent = getWatchedVideoPercent(playTime, totalTime);
        if (playTime >= 0 && !logLevelIn0) {
            logLevelIn0 = true;
            hitPlayLogSender(itemId, type, userName, sessionId, mediaPath, currentBitrateStr, currentTime, playTime, totalTime, 0, isLive);
        }
        if (180 <= playTime && !logLevelIn3) {
            logLevelIn3 = true;
            hitPlayLogSender(itemId, type, userName, sessionId, mediaPath, currentBitrateStr, currentTime, playTime, totalTime, 103, isLive);
        }
        if (25 <= watchedPercent && !logLevelIn25) {
            logLevelIn25 = true;
            hitPlayLogSender(itemId, type, userName, sessionId, mediaPath, currentBitrateStr, currentTime, playTime, totalTime, watchedPercent, isLive);
        }
        if (50 <= watchedPercent && !logLevelIn50) {
            logLevelIn50 = true;
            hitPlayLogSender(itemId, type, userName, sessionId, mediaPath, currentBitrateStr, currentTime, playTime, totalTime, watchedPercent, isLive);
        }
        if (75 <= watchedPercent && !logLevelIn75) {
            logLevelIn75 = true;
            hitPlayLogSender(itemId, type, userName, sessionId, mediaPath, currentBitrateStr, currentTime, playTime, totalTime, watchedPercent, isLive);
        }
        if (96 <= watchedPercent && !logLevelIn100) {
            logLevelIn100 = true;
            hitPlayLogSender(itemId, type, userName, sessionId, mediaPath, currentBitrateStr, currentTime, playTime, totalTime, 100, isLive);
        }
    }

    private void hitPlayLogSender(String itemId, String type, String userName, String sessionId, String mediaPath, String currentBitrate, long currentTime, int playTime, long totalTime, int watchedPercent, boolean isLive) {
        String deviceId = getAndroidId();
        // Each value passed in is encoded on its own, so an '&', '=' or '#' inside it cannot
        // split the parameter; encodeUrl then keeps those escapes as they are.
        String playLog = "?a=" + platform +
                "&t=" + Uri.encode(type) +
                "&g=" + deviceId +
                "&s=" + applicationUUID +
                "&appVer=" + getApplicationVersion() +
                "&osVer=" + getAndroidVersion() +
                "&itemId=" + Uri.encode(itemId) +
                "&userName=" + Uri.encode(userName) +
                "&sessionId=" + Uri.encode(sessionId) +
                "&mediaPath=" + Uri.encode(mediaPath) +
                "&currentBitrate=" + currentBitrate +
                "&currentTime=" + currentTime +
                "&playTime=" + playTime +
                "&totalTime=" + totalTime +
                "&playPct=" + watchedPercent +
                "&isLive=" + isLive +
                "&mediaController=" + playerName +
                "&playSessionId=" + playSessionId;

        String encodedPlayLog = encodeUrl(playLog);

        // The hit runs asynchronously. The log line and the listener call below happen at once,
        // before any response arrives.
        new QuarkAsyncHitConnection().execute(playLogUrl + encodedPlayLog, playLogHost);

        createLog(TAG, PLAY_LOG_TAG + " was executed with params\n->\n" + playLog, LOG_TYPE_VERBOSE);
        // The listener receives the level that was sent, such as 0, 103, an actual percent or 100.
        listener.playLogSent(watchedPercent);
    }

    public void sendHitHeartbeatToQuarkStats(String itemId, String type, String userName, String sessionId, String mediaPath, long currentBitrate, long currentTime, int playTime, long totalTime, int heartbeatInterval, boolean isLive) {
        String currentBitrateStr = String.valueOf(currentBitrate);
        // Heartbeats carry a fractional percent rounded to two places. For example, playTime 100
        // of totalTime 300 gives 33.333… and is sent as 33.33. Heartbeats are not limited by the
        // milestone flags.
        double pct = round(getDoubleWatchedVideoPercent(playTime, totalTime), 2);
        String deviceId = getAndroidId();

        String heartbeat = "?a=" + platform +
                "&t=" + Uri.encode(type) +
                "&g=" + deviceId +
                "&s=" + applicationUUID +
                "&appVer=" + getApplicationVersion() +
                "&osVer=" + getAndroidVersion() +
                "&itemId=" + Uri.encode(itemId) +
                "&userName=" + Uri.encode(userName) +
                "&sessionId=" + Uri.encode(sessionId) +
                "&mediaPath=" + Uri.encode(mediaPath) +
                "&currentBitrate=" + currentBitrateStr +
                "&currentTime=" + currentTime +
                "&playTime=" + playTime +
                "&totalTime=" + totalTime +
                "&playPct=" + pct +
                "&heartbeatInterval=" + heartbeatInterval +
                "&isLive=" + isLive +
                "&mediaController=" + playerName +
                "&playSessionId=" + playSessionId;

        String encodedHeartbeat = encodeUrl(heartbeat);

        new QuarkAsyncHitConnection().execute(heartbeatUrl + encodedHeartbeat, heartbeatHost);

        createLog(TAG, HEARTBEAT_TAG + " was executed with params\n->\n" + heartbeat, LOG_TYPE_VERBOSE);
        listener.heartbeatSent();
    }

    public void sendSubDubEvent(String itemId, String userName, String sessionId, String mediaPath, String mapName, boolean isLive) {
        sendQuarkStatsEvent(itemId, userName, sessionId, mediaPath, SUB_DUB_EVENT_NAME, mapName, isLive);
    }

    public void sendBufferWaitTimeEvent(String itemId, String userName, String sessionId, String mediaPath, String duration, boolean isLive) {
        sendQuarkStatsEvent(itemId, userName, sessionId, mediaPath, BUFFER_WAIT_TIME_EVENT_NAME, duration, isLive);
    }

    /**
     * Event hits carry no type, bitrate or timing fields. Instead they carry the event name as e
     * and its encoded value as v.
     */
    private void sendQuarkStatsEvent(String itemId, String userName, String sessionId, String mediaPath, String eventName, String eventValue, boolean isLive) {
        String deviceId = getAndroidId();

        String event = "?a=" + platform +
                "&mediaPath=" + Uri.encode(mediaPath) +
                "&g=" + deviceId +
                "&s=" + applicationUUID +
                "&appVer=" + getApplicationVersion() +
                "&osVer=" + getAndroidVersion() +
                "&itemId=" + Uri.encode(itemId) +
                "&userName=" + Uri.encode(userName) +
                "&sessionId=" + Uri.encode(sessionId) +
                "&isLive=" + isLive +
                "&mediaController=" + playerName +
                "&playSessionId=" + playSessionId +
                "&e=" + eventName +
                "&v=" + Uri.encode(eventValue);

        String encodedEvent = encodeUrl(event);

        new QuarkAsyncHitConnection().execute(eventUrl + encodedEvent, eventHost);

        createLog(TAG, EVENT_TAG + " was executed with params\n->\n" + event, LOG_TYPE_VERBOSE);
        listener.eventSent();
    }

    private double getDoubleWatchedVideoPercent(int playTime, long totalTime) {
        double percent = 0;
        // Returns 0 when totalTime is zero or negative, so a missing duration never divides by
        // zero.
        if (totalTime > 0) {
            percent = ((double) playTime * 100.0) / (double) totalTime;
        }
        return percent;
    }

    private int getWatchedVideoPercent(int playTime, long totalTime) {
        int percent = 0;
        if (totalTime != 0) {
            // Integer division truncates the result. For example, 149 of 600 gives 14900 / 600 =
            // 24, so the 25 mark is not reached yet. A negative totalTime gives a negative
            // percent, which passes no milestone.
            percent = (int) ((playTime * 100) / totalTime);
        }
        return percent;
    }

    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // The BigDecimal keeps the exact binary value of the double, so HALF_UP rounds what is
        // actually stored. 0.125 becomes 0.13, but 2.675, which is stored slightly below that,
        // becomes 2.67.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    private String encodeUrl(String url) {
        // Characters outside this list, such as spaces, are percent-encoded. '%' is on the list,
        // so escapes already present in the query are not encoded again.
        return Uri.encode(url, "@#&=*+-_.^,:!?()/~'%");
    }

    private String getAndroidVersion() {
        String version = "";
        // An empty string is sent when no release name is available.
        if (Build.VERSION.RELEASE != null) {
            version = Build.VERSION.RELEASE;
        }
        return version;
    }

    private String getApplicationVersion() {
        String version = "";
        PackageInfo pInfo = null;
        try {
            // If the package lookup fails, the trace is printed and an empty version is sent.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        // Returns an empty string rather than null, both when the setting is absent and when the
        // lookup throws.
        String result = "";
        try {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {

        }
        return result;
    }

    private void createLog(String tag, String message, int logType) {
        isLogEnable();
    }

    private boolean isLogEnable() {
        return logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setRandomPlaySessionId() {
        // Only the session id changes here; the milestone flags keep their values until
        // resetAllLogLevels clears them.
        this.playSessionId = UUID.randomUUID().toString();
    }

    public void resetAllLogLevels() {
        this.logLevelIn0 = false;
        this.logLevelIn3 = false;
        this.logLevelIn25 = false;
        this.logLevelIn50 = false;
        this.logLevelIn75 = false;
        this.logLevelIn100 = false;
    }

    /**
     * Takes the full URL as the first parameter and the Host value as the second. It returns the
     * response body, or null if reading throws.
     */
    private class QuarkAsyncHitConnection extends AsyncTask<String, Void, String> {

        private String url;
        private String host;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            this.url = params[0];
            this.host = params[1];
            String data = null;
            try {
                data = getData(this.url, this.host);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public void onPostExecute(String data) {
            // url is always a concatenated string, so it is non-null once doInBackground has run.
            // The else branch applies only when the task never stored its parameters.
            if (url != null && host != null) {
                createLog(TAG, RESPONSE_TAG + " of\n" + url + "\n- >\n" + data, LOG_TYPE_VERBOSE);
            } else {
                createLog(TAG, EXCEPTION_TAG + " one of URL or Host did not set at init()", LOG_TYPE_ERROR);
            }
        }

        private String getData(String url, String host) throws ProtocolException {
            URL urlObj;
            InputStream inputStream = null;
            StringBuilder result = new StringBuilder();
            BufferedReader bufferedReader;

            HttpsURLConnection httpsURLConnection = null;
            try {
                urlObj = new URL(url);
                httpsURLConnection = (HttpsURLConnection) urlObj.openConnection();
                // The Host header is replaced with the configured value, which can differ from the
                // host in the URL.
                httpsURLConnection.setRequestProperty("Host", host);
                httpsURLConnection.setRequestMethod("GET");
                // The status is judged by its first digit. A 204 reads the normal stream, while a
                // 404 or 500 reads the error stream; if that stream is null, the read throws and
                // ends up in the catch below.
                if (String.valueOf(httpsURLConnection.getResponseCode()).startsWith("2")) {
                    inputStream = httpsURLConnection.getInputStream();
                } else {
                    inputStream = httpsURLConnection.getErrorStream();
                    createLog(TAG, RESPONSE_CODE_TAG + " " + httpsURLConnection.getResponseCode() + " " + url, LOG_TYPE_VERBOSE);
                }
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined without separators, so a multi-line body comes back as a
                    // single line.
                    result.append(line);
                }
                inputStream.close();
            } catch (Exception e) {
                // When a target URL field was never set, concatenation produces a URL that starts
                // with the text "null", which is how this case is recognised.
                if (url.startsWith("null") || host == null) {
                    createLog(TAG, EXCEPTION_TAG + " one of URL or Host did not set at init()", LOG_TYPE_ERROR);
                } else {
                    e.printStackTrace();
                    createLog(TAG, EXCEPTION_TAG + " " + e.getLocalizedMessage(), LOG_TYPE_ERROR);
                }
            } finally {
                if (httpsURLConnection != null) {
                    // The connection is closed whether the request succeeded or threw.
                    httpsURLConnection.disconnect();
                }
            }
            // After a failure, whatever text was read so far is returned, possibly empty, instead
            // of an exception.
            return result.toString();

        }
    }

    /**
     * Callbacks run on the thread that called the send method, right after the hit is queued, not
     * when the server answers.
     */
    public interface QuarkStatsSenderListener {
        public void playLogSent(int level);

        public void heartbeatSent();

        public void eventSent();
    }
}

/*
 * Reports analytics events as HTTPS GET requests. Callers take the shared instance from
 * getInstance and call initQuarkTracker once to supply the context, platform, application UUID,
 * endpoint URL and Host header. They then pass a map made by EventBuilder to send. sendQuarkEvent
 * adds the Android ID, app version and OS version, encodes everything into one query string and
 * appends it to the endpoint URL. A new QuarkAsyncEventConnection runs each request off the main
 * thread and reads the response body, and request failures are caught inside that task instead of
 * reaching the caller.
 */
package com.garrinix.carbon.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class QuarkTracker {

    // URL related constants
    private static final String PLATFORM_KEY = "a";
    /**
     * Query parameter names. TITLE_KEY, CONTENT_ID, EVENT_NAME and EVENT_VALUE are also the map
     * keys that EventBuilder.build writes and send reads, so changing one changes both sides.
     */
    private static final String TITLE_KEY = "t";
    private static final String ANDROID_ID_KEY = "g";
    private static final String APP_UUID_KEY = "s";
    private static final String APP_VER = "appVer";
    private static final String OS_VER = "osVer";
    private static final String CONTENT_ID = "itemId";
    private static final String EVENT_NAME = "e";
    private static final String EVENT_VALUE = "v";

    private static final String EVENT_TAG = "Event";
    private static final String TAG = "QuarkTracker";
    private static final String EXCEPTION_TAG = "Exception";
    private static final String RESPONSE_TAG = "Response";

    // Log types
    private static final int LOG_TYPE_ERROR = 0;
    private static final int LOG_TYPE_VERBOSE = 1;
    private static final String RESPONSE_CODE_TAG = "ResponseCode";
    /**
     * Characters the outer Uri.encode in sendQuarkEvent leaves as they are. '%' is among them, so
     * values already escaped pass through unchanged: a title "A&B" becomes "A%26B" and stays
     * "A%26B".
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.^,:!?()/~'%";

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * object.
     */
    private static QuarkTracker mInstance = null;
    private boolean logEnable;
    private Context context;
    private String platform;
    private String applicationUUID;
    private String eventUrl;
    private String eventHost;

    public static synchronized QuarkTracker getInstance() {
        if (mInstance == null) {
            mInstance = new QuarkTracker();
        }
        return mInstance;
    }

    /**
     * Must run before send, because getApplicationVersion dereferences context without a null
     * check and eventUrl and eventHost build every request. A later call replaces all five values.
     */
    public void initQuarkTracker(Context context, String platform, String applicationUUID, String eventUrl, String eventHost) {
        this.context = context;
        this.platform = platform;
        this.applicationUUID = applicationUUID;
        this.eventUrl = eventUrl;
        this.eventHost = eventHost;
    }

    /**
     * Reads the four EventBuilder keys. A key that is absent from the map yields null for that
     * argument.
     */
    public void send(Map<String, String> map) {
        sendQuarkEvent(map.get(CONTENT_ID),
                map.get(TITLE_KEY),
                map.get(EVENT_NAME),
                map.get(EVENT_VALUE));
    }

    private void sendQuarkEvent(final String contentId, final String contentTitle, final String eventName, final String eventValue) {
        // The event's values are encoded on their own before the whole string is encoded below, so
        // an '&', '=' or '#' inside a title cannot split or shift the parameters.
        String builtUrl = "?" + PLATFORM_KEY + "=" + platform +
                "&" + TITLE_KEY + "=" + Uri.encode(contentTitle) +
                "&" + ANDROID_ID_KEY + "=" + getAndroidId() +
                "&" + APP_UUID_KEY + "=" + applicationUUID +
                "&" + APP_VER + "=" + getApplicationVersion() +
                "&" + OS_VER + "=" + getAndroidVersion() +
                "&" + CONTENT_ID + "=" + Uri.encode(contentId) +
                "&" + EVENT_NAME + "=" + Uri.encode(eventName) +
                "&" + EVENT_VALUE + "=" + Uri.encode(eventValue);

        String encodedUrl = Uri.encode(builtUrl, ALLOWED_URI_CHARS);
        // An AsyncTask instance runs only once, so each event gets a fresh task, and the request
        // starts after this method returns.
        new QuarkAsyncEventConnection().execute(eventUrl + encodedUrl, eventHost);
        createLog(TAG, "Event was executed with params" + "\n" + "->" + "\n" + builtUrl, LOG_TYPE_VERBOSE);
    }

    private String getAndroidVersion() {
        return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
    }

    /**
     * Returns "" when the package lookup fails, which leaves the appVer parameter empty.
     */
    private String getApplicationVersion() {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        String androidId = "";
        try {
            // ANDROID_ID may be null. A null result and any thrown exception both give "", so the
            // query still gets a g parameter.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "";
            }
        } catch (Exception ignored) {
        }
        return androidId;
    }

    private class QuarkAsyncEventConnection extends AsyncTask<String, Void, String> {
        private String url;
        private String host;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Kept in fields so that onPostExecute, which runs on the main thread after this
            // method, can report which request it belongs to.
            url = params[0];
            host = params[1];
            String returnResponse = null;
            try {
                returnResponse = getData(url, host);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnResponse;
        }

        @Override
        public void onPostExecute(final String response) {
            // host is null when initQuarkTracker got no Host value, and that is the case reported
            // here as missing setup.
            if (url != null && host != null) {
                createLog(TAG, RESPONSE_TAG + " of" + "\n" + url + "\n" + "- >" + "\n" + response, LOG_TYPE_VERBOSE);
            } else {
                createLog(TAG, EXCEPTION_TAG + " " + "one of URL or Host did not set at init()", LOG_TYPE_ERROR);
            }
        }

        private String getData(String url, String host) throws ProtocolException {
            StringBuilder builder = new StringBuilder();
            HttpsURLConnection urlConnection = null;
            InputStream inputStream;
            try {
                urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                urlConnection.setRequestProperty("Host", host);
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();
                // Any code whose decimal form starts with "2" counts as success. 200 or 204 read
                // the body stream, while 404 or 500 read the error stream.
                if (String.valueOf(responseCode).startsWith("2")) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                    createLog(TAG, RESPONSE_CODE_TAG + " " + responseCode + " " + url, LOG_TYPE_VERBOSE);
                }
                // getErrorStream can return null when the server sent no body. The reader then
                // throws, and the catch block below handles it, leaving the builder empty.
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    builder.append(inputLine);

                inputStream.close();

            } catch (Exception e) {
                // Concatenating a null eventUrl with the query gives a string starting with
                // "null", such as "null?a=...". This is how a missing init is told apart from a
                // network failure.
                if (url.startsWith("null") || host == null) {
                    createLog(TAG, EXCEPTION_TAG + " " + "one of URL or Host did not set at init()", LOG_TYPE_ERROR);
                } else {
                    e.printStackTrace();
                    createLog(TAG, EXCEPTION_TAG + " " + e.getLocalizedMessage(), LOG_TYPE_ERROR);
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Yields whatever was read before any failure, so the result is "" rather than null
            // when nothing was read.
            return builder.toString();
        }
    }

    /**
     * All fields default to "", so build always emits the four keys, even for setters never
     * called. Each setter returns this to allow chaining.
     */
    public static class EventBuilder {
        private String eventName = "";
        private String contentTitle = "";
        private String contentId = "";
        private String eventValue = "";

        private String getContentId() {
            return contentId;
        }

        public EventBuilder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        private String getContentTitle() {
            return contentTitle;
        }

        public EventBuilder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        private String getEventName() {
            return eventName;
        }

        public EventBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        private String getEventValue() {
            return eventValue;
        }

        public EventBuilder setEventValue(String eventValue) {
            this.eventValue = eventValue;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> map = new HashMap<>();
            map.put(TITLE_KEY, getContentTitle());
            map.put(CONTENT_ID, getContentId());
            map.put(EVENT_NAME, getEventName());
            map.put(EVENT_VALUE, getEventValue());
            return map;
        }
    }

    private void createLog(String tag, String message, int type) {
        isLogEnable();
    }

    private boolean isLogEnable() {
        return logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

}

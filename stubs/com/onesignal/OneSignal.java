// Stand-in for OneSignal 3.x: keeps the opened-notification handler and the tags (in SharedPreferences); no push service.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class OneSignal {
    private static Context appContext;
    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTag(String key, String value) {
        if (appContext != null) tags().edit().putString(key, value).apply();
    }

    /** The handler gets the current tags later on the main looper. */
    public static void getTags(final GetTagsHandler handler) {
        if (appContext == null) return;
        final JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> e : tags().getAll().entrySet()) {
            try {
                json.put(e.getKey(), e.getValue());
            } catch (JSONException ignored) {
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.tagsAvailable(json);
            }
        });
    }

    /** Test hook: the user opened a notification with this payload ("additionalData" holds the extra data). */
    public static void handleNotificationOpened(JSONObject payload) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenResult(new OSNotification(new OSNotificationPayload(payload))));
        }
    }

    private static SharedPreferences tags() {
        return appContext.getSharedPreferences("OneSignalTags", Context.MODE_PRIVATE);
    }

    public static final class Builder {
        private final Context context;
        private NotificationOpenedHandler handler;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The option is ignored here; OneSignal uses it to choose how a notification shows while
         * the app is in front.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            appContext = context;
            openedHandler = handler;
        }
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }
}

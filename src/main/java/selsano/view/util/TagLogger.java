/*
 * Requests the device's current OneSignal tags; the callback runs later, once OneSignal has them.
 */
package selsano.view.util;

import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public final class TagLogger {

    public static void logTags() {
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                // the tag texts are only built, not written anywhere
                new StringBuilder("Tags Raw: ").append(tags.toString());
                try {
                    getClass().getSimpleName();
                    // Throws JSONException when no array is stored under "key"; the exception is
                    // caught and its stack trace printed.
                    new StringBuilder("Tags JSONArray key: ").append(tags.getJSONArray("key").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

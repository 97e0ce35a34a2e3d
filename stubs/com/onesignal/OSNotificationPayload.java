// Stand-in for OneSignal 3.x: a notification's payload and its extra data.
package com.onesignal;

import org.json.JSONObject;

public final class OSNotificationPayload {
    public final JSONObject additionalData;
    private final JSONObject json;

    OSNotificationPayload(JSONObject json) {
        this.json = json;
        this.additionalData = json.optJSONObject("additionalData");
    }

    public JSONObject toJSONObject() {
        return json;
    }
}

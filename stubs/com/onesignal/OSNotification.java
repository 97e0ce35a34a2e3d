// Stand-in for OneSignal 3.x: a received notification.
package com.onesignal;

public final class OSNotification {
    public final OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}

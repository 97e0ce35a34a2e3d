// Stand-in for OneSignal 3.x: what the opened-notification handler receives.
package com.onesignal;

public final class OSNotificationOpenResult {
    public final OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}

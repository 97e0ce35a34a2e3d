package zenrelor.dtest.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;
import zenrelor.dtest.SdkTest;
import zenrelor.dtest.receiver.AlarmReceiverService;
import zenrelor.dtest.services.WebViewActivity;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;
import zenrelor.dtest.utils.Notifier;

public class IndoorLocationTest extends SdkTest {

    private Notification shortCycleDeal(String... scans) throws Exception {
        // The "null" marker lets the wait see when a new commerce URL arrives.
        DeviceStatus.settings.setCommerceUrl("null");
        accessPoints(scans);
        Robolectric.buildService(AlarmReceiverService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The deal is posted as notification 761.
        waitFor(() -> !DeviceStatus.settings.getCommerceUrl().equals("null") && shadowOf(manager).getNotification(761) != null);
        Notification notification = shadowOf(manager).getNotification(761);
        // Cancelling makes the next call wait for a new deal instead of finding this one.
        manager.cancelAll();
        return notification;
    }

    private File queue() {
        // The queue file's name is the base64 of the configured name.
        return new File(app.getFilesDir(), DeviceStatus.base64Encode(AppConfig.unsendRequestName));
    }

    private String stored(String key) {
        return app.getSharedPreferences("zenrelor.dtest.cache", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void inAMallAScanGivesThePositionAndTheDealWhoseTapOpensIt() throws Exception {
        startRegistered("user-12-2.0-144");
        DeviceStatus.settings.setMallId("21");

        Notification deal = shortCycleDeal("88:E3:AB:57:D4:75,-45,2412", "02:1D:D9:29:28:17,-60,2437", "6C:F3:7F:12:52:28,-80,5180");
        assertEquals("0", stored("floor"));
        assertEquals(41.0781, Double.parseDouble(stored("lastDetailedLat")), 0.0002);
        assertEquals("Shoes: 30% off", shadowOf(deal).getContentTitle().toString());
        deal.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        // 256 is the id of the WebViewActivity's WebView.
        assertEquals("https://api.example/deal/21-shoes", shadowOf((WebView) page.findViewById(256)).getLastLoadedUrl());
        assertTrue(DeviceStatus.settings.isWebViewOpened());

        // With another access point strongest, the position moves to floor 1.
        deal = shortCycleDeal("6C:F3:7F:12:52:28,-40,5180", "88:E3:AB:57:D4:75,-70,2412");
        assertEquals("1", stored("floor"));
        deal.contentIntent.send();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && serverLog().contains("GET https://api.example/deal/21-coffee"));
        assertEquals("selsano://deal/21-coffee", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEmittingDeviceSendsTheMajorAndMinorItAdvertises() throws Exception {
        startRegistered("user-19-2.0-144");
        DeviceStatus.settings.setMallId("21");
        DeviceStatus.settings.setBeaconEmitting(true);
        // Major = 0 × 256 + 21 = 21; minor = 3 × 256 + 233 = 1001.
        DeviceStatus.settings.setFirstByteOfMajor("0");
        DeviceStatus.settings.setSecondByteOfMajor("21");
        DeviceStatus.settings.setFirstByteOfMinor("3");
        DeviceStatus.settings.setSecondByteOfMinor("233");
        new IndoorLocationTask(app, new String[]{"88:E3:AB:57:D4:75,-45"}, 1).execute().get();
        assertTrue(serverLog().contains("&major=21&minor=1001&ts="));
    }

    @Test
    public void aPositionTheServerRefusesIsQueuedOnce() throws Exception {
        startRegistered("user-21-2.0-144");
        DeviceStatus.settings.setMallId("21");
        // The server refuses requests from here on, so the position is queued; the retry while it
        // is still down must not add a second copy.
        StubServer.control("POST", "/down", null);
        new IndoorLocationTask(app, new String[]{"88:E3:AB:57:D4:75,-45"}, 1).execute().get();
        new BackgroundRequestTask(app, 7).execute(new String[0]).get();
        assertEquals(1, queue().list().length);
    }

    @Test
    public void aDealTapTheServerRefusesIsKeptToSendLater() throws Exception {
        startRegistered("user-22-2.0-144");
        StubServer.control("POST", "/down", null);
        // The tap's request is refused, so it is written to the queue to be sent later.
        new Notifier().onReceive(app, new Intent().putExtra("commerceUrl", "https://api.example/deal/21-shoes"));
        waitFor(() -> queue().list() != null && queue().list().length == 1);
    }
}

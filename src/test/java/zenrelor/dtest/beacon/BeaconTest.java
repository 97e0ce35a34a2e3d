package zenrelor.dtest.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import server.StubServer;
import zenrelor.dtest.SdkTest;
import zenrelor.dtest.utils.DeviceStatus;

public class BeaconTest extends SdkTest {

    private BluetoothAdapter inMallWithBluetooth(String mobileId) throws Exception {
        startRegistered(mobileId);
        DeviceStatus.settings.setMallId("21");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    private UUID advertisedUuid(ShadowBluetoothLeAdvertiser advertiser) {
        // Manufacturer id 76 (0x004C). The data is 0x02 0x15, then a 16-byte UUID at offset 2, a
        // major at 18, a minor at 20 and a power byte at 22.
        ByteBuffer data = ByteBuffer.wrap(advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(76));
        assertEquals(0x0215, data.getShort(0));
        return new UUID(data.getLong(2), data.getLong(10));
    }

    @Test
    public void theTransmitterEmitsTheServersUuidsInTurn() throws Exception {
        BluetoothAdapter adapter = inMallWithBluetooth("user-13-2.0-144");
        Robolectric.buildService(TransmitterService.class).create().startCommand(0, 1);
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        waitFor(() -> advertiser.getAdvertisementRequestCount() > 0);

        assertEquals(UUID.fromString(DeviceStatus.settings.getBeaconUuid1()), advertisedUuid(advertiser));
        assertTrue(DeviceStatus.settings.getBeaconEmitting());
        // After 30 s the second UUID is advertised.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(UUID.fromString(DeviceStatus.settings.getBeaconUuid2()), advertisedUuid(advertiser));
    }

    @Test
    public void theScannerReportsTheBeaconsAWindowSaw() throws Exception {
        BluetoothAdapter adapter = inMallWithBluetooth("user-14-2.0-144");
        Robolectric.buildService(ScannerService.class).create().startCommand(0, 1);
        idle();
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        // 30 bytes: a flags entry (2,1,6), then 26 (0x1A) bytes of manufacturer data (0xFF, id
        // 0x4C 0x00, 0x02 0x15), the UUID, major 21, minor 5, and 0xC5, which is -59 dBm.
        ByteBuffer record = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(0x11223344_55667788L).putLong(0x99AABBCC_DDEEFF00L).putShort((short) 21).putShort((short) 5).put((byte) 0xC5);
        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, record.array());
        // The same device is seen twice in one window and must be reported once (c=1) with
        // rxd1=-60.
        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -62, record.array());
        // Moving the clock 2 s forward closes the scan window so that the report is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        String sid = DeviceStatus.settings.getSessionId();
        // ib1 is the record's first nine bytes in hex.
        waitFor(() -> serverLog().contains("https://api.example/gib?sid=" + sid + "&c=1&mall=21&u1=11223344-5566-7788-99AA-BBCCDDEEFF00"
                + "&ma1=21&mi1=5&txd1=-59&rxd1=-60&m1=00:11:22:33:44:55&ib1=0201061AFF4C000215&ts="));
    }

    @Test
    public void aSecondStartKeepsOneUuidChangePerPeriod() throws Exception {
        inMallWithBluetooth("user-16-2.0-144");
        ServiceController<TransmitterService> transmitter = Robolectric.buildService(TransmitterService.class).create().startCommand(0, 1);
        waitFor(() -> "1".equals(DeviceStatus.settings.getCurrentUuid()));
        // The second start moves to UUID "2" at once but must not add a second timer: 30 s later
        // there is only one more change.
        transmitter.startCommand(0, 2);
        waitFor(() -> "2".equals(DeviceStatus.settings.getCurrentUuid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("3", DeviceStatus.settings.getCurrentUuid());
    }

    @Test
    public void withBluetoothOffTheTransmitterNeitherWaitsForItNorSwitchesItOnToStop() throws Exception {
        BluetoothAdapter adapter = inMallWithBluetooth("user-17-2.0-144");
        shadowOf(adapter).setEnabled(false);
        ServiceController<TransmitterService> transmitter = Robolectric.buildService(TransmitterService.class).create();
        // changeUuid runs on its own daemon thread so that waiting for Bluetooth could hang only
        // that thread; the 3 s join bounds the test.
        Thread change = new Thread(transmitter.get()::changeUuid);
        change.setDaemon(true);
        change.start();
        change.join(3000);
        assertFalse(change.isAlive());

        // Even with the turn-on setting at "1", stopping must not switch on an adapter that was
        // off.
        DeviceStatus.settings.setTurnOnBluetooth("1");
        transmitter.destroy();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void aBeaconFetchThatFailsReportsOnlyFailureOnTheMainThread() throws Exception {
        startRegistered("user-18-2.0-144");
        List<String> results = new ArrayList<>();
        BeaconInfoCallback callback = new BeaconInfoCallback() {
            public void onSuccess() { results.add("success"); }
            public void onFailure() { results.add(Looper.myLooper() == Looper.getMainLooper() ? "failure" : "failure off the main thread"); }
        };
        // Without AdvertiseMode the response for mall 21 is incomplete; mall 999 gets an error
        // status.
        StubServer.control("POST", "/data/indoor/malls.json", StubServer.data("indoor/malls.json").replace("\"AdvertiseMode\": \"1\", ", ""));
        for (String mall : new String[]{"21", "999"}) { // a field missing, an error status
            new BeaconInfoTask(app, DeviceStatus.settings.getSessionId(), mall, callback).execute().get();
            idle();
        }
        // Each case reports failure, never success, and always on the main thread.
        assertEquals(Arrays.asList("failure", "failure"), results);
        // A null callback must not throw.
        new BeaconInfoTask(app, DeviceStatus.settings.getSessionId(), "21", null).execute().get();
        idle();
    }

    @Test
    public void aFailedAdvertisingStartIsRecordedBeforeAnythingMadeTheSettings() {
        TransmitterService transmitter = Robolectric.buildService(TransmitterService.class).create().get();
        // The settings are cleared after the service is created, so the failure callback has to
        // make them itself.
        DeviceStatus.settings = null;
        transmitter.advertiseCallback.onStartFailure(1);
        assertFalse(DeviceStatus.settings.getBeaconEmitting());
    }
}

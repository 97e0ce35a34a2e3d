package zenrelor.dtest.services;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zenrelor.dtest.SdkTest;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.AlarmReceiverService;
import zenrelor.dtest.utils.DeviceStatus;

public class LocationFinderTest extends SdkTest {

    @Test
    public void withoutAFixAWifiScanFindsTheMallOnlineAndOffline() throws Exception {
        DeviceStatus.settings = new SettingsStore(app);
        // Entries are "BSSID,dBm,MHz". No location fix is set, so the mall has to come from this
        // scan. The server log shows all three entries counted.
        accessPoints("11:22:33:44:55:66,-40,2437", "88:E3:AB:57:D4:75,-50,2412", "02:1D:D9:29:28:17,-70,5180");
        new LocationFinder(1, app);
        waitFor(() -> "21".equals(DeviceStatus.settings.getMallId()) && started(AlarmReceiverService.class));
        assertTrue(serverLog().contains("api.example/wifi_find_mall?sid=none&ssid_count=3&ssid_1=11:22:33:44:55:66&dbm_1=-40&ssid_2=88:E3:AB:57:D4:75"));

        // The mall id is cleared so that "105" can only come from the second scan.
        DeviceStatus.settings.setMallId("0");
        accessPoints("11:22:33:44:55:66,-40,2437", "b8:bc:1b:36:0e:35,-60,2412");
        new LocationFinder(2, app);
        waitFor(() -> "105".equals(DeviceStatus.settings.getMallId()));
    }
}

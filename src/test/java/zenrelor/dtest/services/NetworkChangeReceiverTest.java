package zenrelor.dtest.services;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import server.StubServer;
import zenrelor.dtest.SdkTest;
import zenrelor.dtest.indoor.AlarmResetTask;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.DeviceStatus;

public class NetworkChangeReceiverTest extends SdkTest {

    @Test
    public void aRequestThatFailedOfflineIsSentWhenTheNetworkIsBack() throws Exception {
        startRegistered("user-8-2.0-144");
        network(false);
        // The test waits until the settings see both networks down; otherwise the request could be
        // sent instead of queued.
        waitFor(() -> !DeviceStatus.settings.isMobileConnected() && !DeviceStatus.settings.isWifiConnected());
        // The server refuses, so the reset check lands in the unsent queue directory.
        StubServer.control("POST", "/down", null);
        new AlarmResetTask(app).execute();
        File queue = new File(app.getFilesDir(), DeviceStatus.base64Encode(AppConfig.unsendRequestName));
        waitFor(() -> queue.list() != null && queue.list().length > 0);

        // Once the server is up and the network returns, the queue is sent and its file removed.
        StubServer.control("POST", "/up", null);
        network(true);
        waitFor(() -> queue.list().length == 0);
        assertTrue(serverLog().contains("https://api.example/unsend_request?data="));
    }
}

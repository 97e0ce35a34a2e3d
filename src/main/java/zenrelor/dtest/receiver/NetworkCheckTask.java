/*
 * Checks in the background whether AppConfig.baseUrl answers with HTTP 200, records the outcome in
 * the shared settings' Wi-Fi-connected flag, then on the main thread hands the BootUpReceiver's
 * context to the NetworkStatusListener. A 200 sets the flag true and an IOException sets it false;
 * any other status leaves the flag unchanged but still yields false.
 */
package zenrelor.dtest.receiver;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import zenrelor.dtest.services.NetworkStatusListener;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.DeviceStatus;

public final class NetworkCheckTask extends AsyncTask {

    private NetworkStatusListener service;
    final BootUpReceiver receiver;

    public NetworkCheckTask(BootUpReceiver receiver, NetworkStatusListener service) {
        super();
        this.receiver = receiver;
        this.service = service;
    }
    private Boolean checkInternetConnection() {
        boolean isSuccess = false;
        try {
            URL url = new URL(AppConfig.baseUrl);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent","Test");
            urlc.setRequestProperty("Connection", "close");
            // Only connecting is bounded at 1500 ms; no read timeout is set, so waiting for the
            // response is not limited here.
            urlc.setConnectTimeout(1500);
            urlc.connect();

            if (urlc.getResponseCode() == 200) {
                DeviceStatus.settings.setWifiConnected(true);
            }
            // HttpURLConnection keeps the status after the first getResponseCode, so asking twice
            // sends one request. Example: a 503 returns false and leaves the stored flag as it
            // was.
            isSuccess = urlc.getResponseCode() == 200;
        } catch (IOException e) {
            DeviceStatus.logEvent(2, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), " boot up receiver ", "Error checking internet connection", this.receiver.context);
            DeviceStatus.settings.setWifiConnected(false);
            isSuccess = false;
        }
        return isSuccess;
    }
    @Override
    protected final Object doInBackground(Object... params) {
        return checkInternetConnection();
    }

    @Override
    protected final void onPostExecute(Object objIsInternetConnected) {
        // The listener receives only the context, not the result.
        super.onPostExecute(objIsInternetConnected);
        service.onNetworkStatus(receiver.context);
    }
}

/*
 * Resolves the host of the configured base URL off the main thread and stores the outcome in the
 * shared settings flag, then on the main thread hands the receiver's context to the listener. The
 * listener runs after each completed run and gets no result, so it has to read the flag itself.
 */
package zenrelor.dtest.services;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.URL;

import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.DeviceStatus;

public final class ConnectivityCheckTask extends AsyncTask {
    final NetworkChangeReceiver receiver;
    private NetworkStatusListener callback;

    public ConnectivityCheckTask(NetworkChangeReceiver receiver, NetworkStatusListener callback) {
        this.receiver = receiver;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean reachable;

        try {
            URL url = new URL(AppConfig.baseUrl);
            InetAddress ipAddress = InetAddress.getByName(url.getHost());

            if (ipAddress.equals(""))
            {
            	reachable = false;
            }else {
            	reachable = true;
            }

            DeviceStatus.settings.setWifiConnected(Boolean.valueOf(reachable));
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        return false;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.callback.onNetworkStatus(this.receiver.context);

    }
}

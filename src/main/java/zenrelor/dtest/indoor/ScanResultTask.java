package zenrelor.dtest.indoor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * Sends one scan result to the stored backend server and hands the URL to a BackgroundRequestTask
 * when it fails.
 */
public final class ScanResultTask extends AsyncTask
{
    Context context;
    String timestamp;
    String data = null;
    String baseUrl;

    public ScanResultTask(Context context, String data,String timestamp)
    {
        this.context = context;
        this.timestamp = timestamp;
        this.data = data;
        if(DeviceStatus.settings == null)
        {
            DeviceStatus.settings = new SettingsStore(context);
        }
        // The backend server is read once at construction, so a server changed later by login is
        // not used by this task.
        baseUrl = DeviceStatus.settings.getBackEndServer();
    }

    private Void sendScanResult()
    {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        String ur = null;
        StringBuilder url = new StringBuilder();
        try
        {
            url.append(baseUrl);
            url.append(AppConfig.scanResultPath);
            url.append(data);
            // data must carry its own query separators, since only "&ts=" is added here.
            url.append("&ts=" + timestamp);

            // "null" pieces, such as a missing backend server, become "none", which then fails in
            // new URL and takes the fallback path.
            ur = url.toString().replace("null", "none");

            URL getUrl = new URL(ur);
            urlConnection = (HttpURLConnection) getUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // A status of 400 or above passes the URL on with mode 7 instead of retrying here.
            if (urlConnection.getResponseCode() >= 400)
            {
                inputStream = urlConnection.getErrorStream();

                try
                {
                    BackgroundRequestTask backgroundRequestTask = new BackgroundRequestTask(context, 7);
                    backgroundRequestTask.execute(new String[]{ur});
                }
                catch (Exception ex)
                {
                }
            }
            else
            {
                inputStream = urlConnection.getInputStream();
            }

        }
        catch (Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "ScanResultCall", "error in scan result call", context);
            try
            {
                BackgroundRequestTask backgroundRequestTask = new BackgroundRequestTask(context, 7);
                String[] pushUrl = new String[1];
                // The fallback uses whatever part of the URL was built before the failure.
                pushUrl[0] = url.toString().replace("null", "none");
                backgroundRequestTask.execute(pushUrl);
            }
            catch (Exception ext2)
            {
            }
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException ex)
                {
                }

            }

            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objects)
    {
        return sendScanResult();
    }
}

package zenrelor.dtest.indoor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zenrelor.dtest.utils.BackgroundRequestTask;

/**
 * Sends one GET to the given URL and hands it to a BackgroundRequestTask when the request fails.
 */
public final class HttpGetTask extends AsyncTask
{
    Context context;
    String url;
    boolean success = true;

    /**
     * context is handed to the fallback tasks below, which keep the failed request in its files.
     */
    public HttpGetTask(Context context, String url)
    {
        this.context = context;
        this.url = url;
    }

    private Void fetchUrl()
    {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try
        {
            try
            {

                // "null" in the URL is replaced with "none" before sending, as in the other
                // request tasks.
                url = url.replace("null", "none");

                URL getUrl = new URL(url);
                urlConnection = (HttpURLConnection) getUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(5000);
                urlConnection.connect();

                // Status 400 and above counts as a failure; the URL is passed on with mode 7 and
                // the body is not read.
                if (urlConnection.getResponseCode() >= 400)
                {
                    success = false;
                    inputStream = urlConnection.getErrorStream();

                    try
                    {
                        BackgroundRequestTask backgroundRequestTask = new BackgroundRequestTask(context, 7);
                        backgroundRequestTask.execute(new String[]{url});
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
                try
                {
                    BackgroundRequestTask backgroundRequestTask = new BackgroundRequestTask(context, 7);
                    String[] pushUrl = new String[1];
                    pushUrl[0] = url.replace("null", "none");
                    backgroundRequestTask.execute(pushUrl);
                }
                catch (Exception ext2)
                {
                }

                success = false;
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
        return fetchUrl();
    }
}

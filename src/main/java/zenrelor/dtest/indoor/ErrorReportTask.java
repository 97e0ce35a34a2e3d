/*
 * Sends an error report to the error-reporting server as a GET query with session id, timestamp
 * and error text, on a background thread. sendReport builds and sends the request and records
 * failure in isSucc; on an error status or an exception it queues the URL through
 * BackgroundRequestTask type 7, and onPostExecute then also queues the bare query with type 6. The
 * response body is never read.
 */
package zenrelor.dtest.indoor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;

public final class ErrorReportTask extends AsyncTask
{
  /**
   * Written by sendReport on the worker thread and read in onPostExecute, which AsyncTask runs
   * after doInBackground completes.
   */
  boolean isSucc = true;
  String reportQuery;
  String baseUrl;
  Context context;
  
  public ErrorReportTask(Context context)
  {
    this.context = context;
    if (DeviceStatus.settings == null)
    {
      DeviceStatus.settings = new SettingsStore(context);
    }
    this.baseUrl = DeviceStatus.settings.getErrorReportingServer();
  }
  
  private  Void sendReport(String... args)
  {
    InputStream inputStream = null;
    HttpURLConnection connection = null;
    String rawUrl = "";
    
    String url = "";
    try
    {
      // args must hold session id, timestamp and error text; a session id of null or none in any
      // case is sent as 1.
      if ((args[0].equalsIgnoreCase("null")) || (args[0].equalsIgnoreCase("none"))) {
        this.reportQuery = ("sid=" + urlEncode("1") + "&ts=" + urlEncode(args[1]) + "&error_text=" + urlEncode(args[2]));
      } else {
        this.reportQuery = ("sid=" + urlEncode(args[0]) + "&ts=" + urlEncode(args[1]) + "&error_text=" + urlEncode(args[2]));
      }
      rawUrl = this.baseUrl + "error_reporting?" + this.reportQuery;
      // Also turns any null inside the encoded values, such as in the error text, into none.
      url = rawUrl.replace("null", "none");
      
      connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setRequestMethod("GET");
      connection.setDoOutput(false);
      connection.setDoInput(true);
      connection.connect();

      if (connection.getResponseCode() < 400)
      {
        inputStream = connection.getInputStream();
      }
      else
      {
        this.isSucc = false;
        inputStream = connection.getErrorStream();
        try
        {
          
            new BackgroundRequestTask(this.context, 7).execute(new String[] { url });
         
        }
        catch (Exception ex)
        {
         
        }
      }
      return null;
    }
    catch (Exception e)
    {
      try
      {
          // url is still empty if the failure came before it was built, and that empty string is
          // what gets queued.
          new BackgroundRequestTask(this.context, 7).execute(new String[] { url.replace("null", "none") });
        
      }
      catch (Exception ex)
      {
      }
      this.isSucc = false;
    }
    finally
    {
      if (inputStream != null) {
        try
        {
          inputStream.close();
        }
        catch (IOException e)
        {
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return null;
  }
  
  private static String urlEncode(String value)
  {
    try
    {
      // A null value makes encode throw, so the raw null is returned and later appears in the URL
      // as none.
      return URLEncoder.encode(value, "utf-8");
    }
    catch (Exception e) {}
    return value;
  }
  
  protected Object doInBackground(Object[] params)
  {
    // The cast needs execute to receive a real String[], e.g. execute(new String[]{sid, ts,
    // text}); values passed one by one arrive as an Object[] and the cast throws.
    return sendReport((String[])params);
  }
  
  protected void onPostExecute(Object result)
  {
    if (!this.isSucc) {
      new BackgroundRequestTask(this.context, 6).execute(new String[] { this.reportQuery });
    }
  }
}

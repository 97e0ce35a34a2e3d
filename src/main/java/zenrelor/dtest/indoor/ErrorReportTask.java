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

/**
 * Sends one error report as a GET with sid, ts and error_text, and re-queues it if sending fails.
 */
public final class ErrorReportTask extends AsyncTask
{
  boolean isSucc = true;
  String reportQuery;
  String baseUrl;
  Context context;
  
  public ErrorReportTask(Context paramContext)
  {
    this.context = paramContext;
    if (DeviceStatus.settings == null)
    {
      DeviceStatus.settings = new SettingsStore(paramContext);
    }
    this.baseUrl = DeviceStatus.settings.getErrorReportingServer();
  }
  
  private  Void sendReport(String... paramVarArgs)
  {
    InputStream localInputStream1 = null;
    HttpURLConnection localHttpURLConnection = null;
    String str1 = "";
    
    String str2 = "";
    try
    {
      // Args are session id, timestamp, error text, in that order; a session id of "null" or
      // "none" is sent as sid=1.
      if ((paramVarArgs[0].equalsIgnoreCase("null")) || (paramVarArgs[0].equalsIgnoreCase("none"))) {
        this.reportQuery = ("sid=" + urlEncode("1") + "&ts=" + urlEncode(paramVarArgs[1]) + "&error_text=" + urlEncode(paramVarArgs[2]));
      } else {
        this.reportQuery = ("sid=" + urlEncode(paramVarArgs[0]) + "&ts=" + urlEncode(paramVarArgs[1]) + "&error_text=" + urlEncode(paramVarArgs[2]));
      }
      str1 = this.baseUrl + "error_reporting?" + this.reportQuery;
      // "null" becomes "none" across the whole URL after encoding.
      str2 = str1.replace("null", "none");
      
      localHttpURLConnection = (HttpURLConnection)new URL(str2).openConnection();
      localHttpURLConnection.setRequestMethod("GET");
      localHttpURLConnection.setDoOutput(false);
      localHttpURLConnection.setDoInput(true);
      localHttpURLConnection.connect();

      if (localHttpURLConnection.getResponseCode() < 400)
      {
        localInputStream1 = localHttpURLConnection.getInputStream();
      }
      else
      {
        // Status 400 and above counts as a failure, so onPostExecute queues the query again.
        this.isSucc = false;
        localInputStream1 = localHttpURLConnection.getErrorStream();
        try
        {
          
            new BackgroundRequestTask(this.context, 7).execute(new String[] { str2 });
         
        }
        catch (Exception localException4)
        {
         
        }
      }
      return null;
    }
    catch (Exception localException3)
    {
      new StringBuilder("error in http request since : ").append(localException3.toString());
      try
      {
          new BackgroundRequestTask(this.context, 7).execute(new String[] { str2.replace("null", "none") });
        
      }
      catch (Exception localException1)
      {
      }
      this.isSucc = false;
    }
    finally
    {
      if (localInputStream1 != null) {
        try
        {
          localInputStream1.close();
        }
        catch (IOException localIOException)
        {
          new StringBuilder("error in closing stream ").append(localIOException.toString());
        }
      }
      if (localHttpURLConnection != null) {
        localHttpURLConnection.disconnect();
      }
    }
    return null;
  }
  
  /**
   * Falls back to the raw string if encoding throws.
   */
  private static String urlEncode(String paramString)
  {
    try
    {
      String str = URLEncoder.encode(paramString, "utf-8");
      return str;
    }
    catch (Exception localException) {}
    return paramString;
  }
  
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    // Expects a String[] of at least three items; an Object[] that is not a String[] throws
    // ClassCastException here.
    return sendReport((String[])paramArrayOfObject);
  }
  
  protected void onPostExecute(Object paramObject)
  {
    // reportQuery is null if the failure happened before it was built.
    if (!this.isSucc) {
      new BackgroundRequestTask(this.context, 6).execute(new String[] { this.reportQuery });
    }
  }
}

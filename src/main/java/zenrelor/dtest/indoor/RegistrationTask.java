package zenrelor.dtest.indoor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import zenrelor.dtest.init.LoginCallback;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.AlarmCallback;
import zenrelor.dtest.receiver.AlarmScheduler;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.DeviceInfo;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * Runs the login call in the background, stores the session, sleep intervals and servers it
 * returns, and schedules the long alarm when a login status was stored.
 */
public final class RegistrationTask extends AsyncTask implements AlarmCallback
{
    LoginCallback callback;
    Context context;
    
    /**
     * The shared settings store is created here if no earlier task made it, since every later step
     * reads and writes it.
     */
    public RegistrationTask(Context context, LoginCallback callback)
    {
        this.context = context;
        this.callback = callback;
        
        if(DeviceStatus.settings == null)
        {
    		DeviceStatus.settings = new SettingsStore(context);
        }
    }

    private void scheduleLongAlarm(boolean retry) 
    {
        new AlarmScheduler(context).scheduleLongAlarm(this,retry);
    }

    /**
     * Always returns null; the outcome is left in the settings store, where onPostExecute reads
     * the login status.
     */
    private Void callLoginApi()
    {
        try
        {
            String data;
            Void result = null;

            // The epoch is stored as a string; "-1" and the text "null" both mean that no wait is
            // pending.
            String epoch = DeviceStatus.settings.getSdkRegisterFreeTimeEpoch();

            // A stored register epoch blocks the login call until it has passed
            if(!"-1".equals(epoch) && !"null".equals(epoch))
            {
            	Long now = DeviceStatus.currentEpochSeconds();
                // A non-numeric stored value throws here, and the outer catch logs it and skips
                // the login call.
                Long freeTimeEpoch = Long.parseLong(epoch);

                // The wait is still running while now is at or before the stored epoch, so no
                // request is made.
                if(now <= freeTimeEpoch)
                {
                    int level = 1;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "sdk register epoch set edilmiş ve süre henüz dolmamıştır o yüzden login api call yapmayacaktır.";

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                    return result;
                }
                 else
                {
                    // Once the wait has passed it is cleared to "-1" so the next run skips this
                    // check.
                    DeviceStatus.settings.setSdkRegisterFreeTimeEpoch("-1");

                    int level = 1;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "sdk register epoch set edilmiş ve süre dolmuştur.";

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                }
            }
            else
            {
                int level = 1;
                String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                String tag = "Login Api Call";
                String message = "sdk register epoch henüz set edilmemiş";

                DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
            }

            // Query parameters are appended straight after registerPath with no "?" added here, so
            // registerPath must already end where parameters can follow.
            StringBuilder url = new StringBuilder();
            url.append(AppConfig.baseUrl);
            url.append(AppConfig.registerPath);

            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;

            try
            {
                // The encoded form uses short keys (dk, av, mID, i); the plain form uses long
                // ones.
                if (AppConfig.useEncodedPayload)
                {
                    StringBuilder table = new StringBuilder();
                    table.append("dk=");
                    table.append(DeviceStatus.encode(AppConfig.appId));
                    table.append("&av=");
                    table.append(DeviceStatus.encode(AppConfig.appVersion));
                    table.append("&mID=");
                    table.append(DeviceStatus.encode(DeviceStatus.settings.getMobileId()));

                    if (AppConfig.enableDeviceInfo)
                    {
                        DeviceInfo info = new DeviceInfo(context);
                        String deviceInfo = info.getSummary();
                        table.append("&i=").append(DeviceStatus.encode(deviceInfo));
                    }

                    // When compressed, the whole query is sent as one base64 "data" parameter
                    // instead of separate keys.
                    if (AppConfig.compressPayload)
                    {
                        url.append("data=").append(DeviceStatus.base64Encode(table.toString()));
                    }
                    else
                    {
                        url.append(table.toString());
                    }

                }
                else
                {
                    StringBuilder table = new StringBuilder();
                    table.append("dev_key=");
                    table.append(DeviceStatus.encode(AppConfig.appId));
                    table.append("&app_ver=");
                    table.append(DeviceStatus.encode(AppConfig.appVersion));
                    table.append("&mobileID=");
                    // In this form the app version is appended to the encoded mobile id itself,
                    // not sent as a separate value.
                    table.append(DeviceStatus.encode(DeviceStatus.settings.getMobileId()) + AppConfig.appVersion);

                    if (AppConfig.enableDeviceInfo)
                    {
                        DeviceInfo info = new DeviceInfo(context);
                        String deviceInfo = info.getSummary();
                        table.append("&info=")
                                .append(DeviceStatus.encode(deviceInfo));
                    }

                    if (AppConfig.compressPayload)
                    {
                        url.append("data=").append(DeviceStatus.base64Encode(table.toString()));
                    }
                    else
                    {
                        url.append(table.toString());
                    }
                }
            }
            catch (Exception ex)
            {
                int level = 2;
                String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                String tag = "Login Api Call";
                String message = "Can not make an Login Api Call since : " + ex.toString();

                DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                return result;
            }

            try
            {
                try {
                // Every "null" substring in the full URL becomes "none", including any that appear
                // inside encoded values.
                data = url.toString().replace("null", "none");
                int requestLevel = 1;
                String requestLineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                String requestTag = "Login Api Call";

                DeviceStatus.logEvent(requestLevel, requestLineNumber, requestTag, data, this.context);

                URL urlData = new URL(data);
                urlConnection = (HttpURLConnection) urlData.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
                urlConnection.connect();

                // Status 400 and above reads the error stream, so an error body is parsed as JSON
                // just like a success body.
                if (urlConnection.getResponseCode() >= 400)
                {
                    int level = 1;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";

                    DeviceStatus.logEvent(level, lineNumber, tag, "Http request status : Fail", this.context);
                    inputStream = urlConnection.getErrorStream();
                }
                else
                {
                    int level = 1;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";

                    DeviceStatus.logEvent(level, lineNumber, tag, "Http request status : Ok", this.context);
                    inputStream = urlConnection.getInputStream();
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                String body = "";
                JSONObject res;

                try
                {

                    while ((line = bufferedReader.readLine()) != null)
                    {
                        body += line;
                    }

                    // A body that is not a JSON object fails the cast and is logged, ending the
                    // call without changing stored state.
                    Object json = new JSONTokener(body).nextValue();

                    res = (JSONObject) json;

                    // An empty body makes nextValue return null in this tokener, so the session,
                    // registration and sleep values are reset.
                    if (res == null)
                    {
                        int level = 2;
                        String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                        String tag = "Login Api Call";
                        String message = "ERR - Login Api Call JSON can not be obtained !";

                        DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);

                        DeviceStatus.settings.setSessionId("null");
                        Boolean registered = false;
                        DeviceStatus.settings.setRegistered(registered);
                        DeviceStatus.settings.setLongSleep("null");
                        DeviceStatus.settings.setShortSleep("null");
                        return result;
                    }

                }
                catch (Exception ex)
                {
                    int level = 2;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "something went wrong in LoginApiCall since : " + ex.toString();

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                    return result;
                }

                try
                {
                    // retry_timeout is only present in a refusal; when it is missing, getString
                    // throws and the normal reply handling continues.
                    String timeout = res.getString("retry_timeout");

                    Long now = DeviceStatus.currentEpochSeconds();
                    // A fractional value is cut toward zero, e.g. "1.5" becomes 1 hour, so the
                    // wait is 3600 seconds.
                    Long timeoutHours = (long) Float.parseFloat(timeout);

                    // retry_timeout is given in hours
                    long timeoutSeconds = timeoutHours * 3600L;

                    long epoch_last = now + timeoutSeconds;

                    // The stored epoch makes later runs skip the login call until it passes.
                    DeviceStatus.settings.setSdkRegisterFreeTimeEpoch(String.valueOf(epoch_last));
                    DeviceStatus.settings.setSessionId("null");
                    Boolean registered = false;
                    DeviceStatus.settings.setRegistered(registered);

                    int level = 1;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "retry_timeout parameter arrives";

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);

                    return result;
                }
                catch (Exception ex)
                {

                    // This catch is the normal path for a reply without retry_timeout, so the kill
                    // switch status is set to "f" on every such reply.
                    DeviceStatus.settings.setKillSwitchStatus("f");

                    int level = 3;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "error in get retry_timeout since : " + ex.toString();

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                }


                try
                {
                    // SessionID is read as a long, so a fractional value loses its fraction before
                    // the dot is looked for.
                    DeviceStatus.settings.setSessionId(String.valueOf(res.getLong("SessionID")));
                    if (DeviceStatus.settings.getSessionId().contains("."))
                    {
                        String sessionId = DeviceStatus.settings.getSessionId();
                        DeviceStatus.settings.setSessionId(sessionId.replace(".", ""));
                    }
                    else
                    {
                        String sessionId = DeviceStatus.settings.getSessionId();
                        DeviceStatus.settings.setSessionId(sessionId);
                    }

                    Boolean registered = true;
                    DeviceStatus.settings.setRegistered(registered);

                    int level = 1;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "session id : " + DeviceStatus.settings.getSessionId();

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                }
                catch (JSONException ex)
                {
                    Boolean registered = false;
                    DeviceStatus.settings.setRegistered(registered);

                    int level = 2;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "Session could not be retrieved.";

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                }

                try
                {
                    // LongSleep and ShortSleep arrive in seconds and are stored in milliseconds,
                    // e.g. 60 becomes "60000".
                    int longSleep = res.getInt("LongSleep") * 1000;
                    DeviceStatus.settings.setLongSleep(String.valueOf(longSleep));

                }
                catch (Exception ex)
                {
                    int level = 2;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "LongSleep could not be retrieved.";

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                }

               try
               {
                   int shortSleep = res.getInt("ShortSleep") * 1000;
                   DeviceStatus.settings.setShortSleep(String.valueOf(shortSleep));
               } catch(Exception ex) {
                    int level = 2;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "ShortSleep could not be retrieved.";

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                }

            try {
                // onPostExecute schedules the long alarm only if this stored Status is not the
                // text "null".
                DeviceStatus.settings.setLoginSuccess(res.getString("Status"));
            } catch(Exception ex) {
                int level = 2;
                String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                String tag = "Login Api Call";
                String message = "success could not be retrieved.";

                DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
            }

            // Missing server entries leave the previously stored servers unchanged.
            try
            {
                String backendServer = res.getString("backendServer");
                DeviceStatus.settings.setBackEndServer(backendServer);
            }
            catch (Exception ex)
            {
            }

                    try
                    {
                        String errorReportingServer = res.getString("errorReporting");
                        DeviceStatus.settings.setErrorReportingServer(errorReportingServer);
                    }
                    catch (Exception ex)
                    {
                    }

                    try
                    {
                        if (callback != null)
                        {
                            String loginSuccess = DeviceStatus.settings.getLoginSuccess();
                        }
                    } catch (Exception ex) {
                        int level = 2;
                        String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                        String tag = "Login Api Call";
                        String message = "something went wrong in LoginApiCall since : " + ex.toString();

                        DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                    }
                } catch (Exception ex) {
                    int level = 2;
                    String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                    String tag = "Login Api Call";
                    String message = "something went wrong in LoginApiCall since : " + ex.toString();

                    DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ex) {
                        }

                    }

                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
            catch (Exception ex)
            {
                int level = 2;
                String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
                String tag = "Login Api Call";
                String message = "Can not make an Login Api Call since : " + ex.toString();
                DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
            }
            return result;
        } finally { } }

    @Override
    protected final Object doInBackground(Object[] objects)
    {
        return callLoginApi();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean retry = false;

        // A status of "null" ends here without scheduling any alarm.
        if (DeviceStatus.settings.getLoginSuccess().equalsIgnoreCase("null")) {
            return;
        }
        else
        {
            String message = "Registration is successfull and long alarm will be scheduled";
            int level = 1;
            String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
            String tag = "Login Api Call";

            DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);

            scheduleLongAlarm(retry);
        }
    }

    @Override
    public final void ensureLongAlarmScheduled()
    {
        // Called back by the scheduler; if the long alarm did not take, one more attempt is made
        // with retry set.
        if (AlarmScheduler.isLongAlarmActive(this.context))
        {
            int level = 1;
            String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
            String tag = "Login Api Call";
            String message = "Long Alarm is seen as SET ";

            DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);
        }
        else
        {
            int level = 1;
            String lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber());
            String tag = "Login Api Call";
            String message = "Long Alarm is seen as UNSET. It will try to set one more time ";

            DeviceStatus.logEvent(level, lineNumber, tag, message, this.context);

            Boolean retry = true;
            scheduleLongAlarm(retry);
        }
    }

    @Override
    public final void onShortAlarmScheduled()
    {
    }

    @Override
    public final void ensureLongAlarmCancelled()
    {
    }

    @Override
    public final void ensureShortAlarmCancelled()
    {
    }

    
}

package zenrelor.dtest.indoor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import java.util.ArrayList;

import zenrelor.dtest.location.LocationEntry;
import zenrelor.dtest.location.LocationList;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.AlarmCallback;
import zenrelor.dtest.receiver.AlarmScheduler;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * Matches the last stored position against the stored location list without using the network,
 * then starts or cancels the short alarm.
 */
public final class OfflineMallTask extends AsyncTask implements AlarmCallback
{
    Context context;
    /**
     * Static, so the last found mall id stays shared by all instances of this task.
     */
    public static String mallId = "-1";
    public Boolean mallFound = false;

    public OfflineMallTask(Context context)
    {
        this.context = context;
        if(DeviceStatus.settings == null)
        {
    		DeviceStatus.settings = new SettingsStore(context);
        }
    }

    private void scheduleShortAlarm(boolean fromCallback) 
    {
        try
        {
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.scheduleShortAlarm(this, fromCallback);

        }catch (Exception e){}
    }

    /**
     * Returns charge as level divided by scale, e.g. 45 of 100 gives "0.45"; it stays "null" if
     * the sticky battery intent cannot be read.
     */
    private String batteryLevel() { String result = "null";
        try
        {
        	IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        	Intent batteryStatus = this.context.registerReceiver(null, intentFilter);

        	int level = batteryStatus.getIntExtra("level", -1);
        	int scale = batteryStatus.getIntExtra("scale", -1);

        	float rat = (float) level / scale;
        	String charge = String.valueOf(rat);

        	result = charge;
        }
        catch (Exception ex)
        {
        }

        return result; }

    private void cancelShortAlarm(boolean fromCallback) {
        try
        {
            new AlarmScheduler(context).cancelShortAlarm(this,fromCallback);
        }
        catch (Exception ex)
        {
        }
    }

    private Void findMallOffline() {

        try
        {

            LocationList locations = new LocationList();

            ArrayList loadedLocations = locations.getLocations();

            for (int i = 0; i < loadedLocations.size(); i++)
            {
                String loadedlat = ((LocationEntry)loadedLocations.get(i)).latitude;
                String loadedlon = ((LocationEntry)loadedLocations.get(i)).longitude;

                double mallLat = Double.valueOf(loadedlat);
                double mallLon = Double.valueOf(loadedlon);

               // Match radius in metres.
               Double mallFindRange = 500.0d;

                // Straight-line distance in degrees, with latitude and longitude treated as equal
                // units.
                double distance = Math.sqrt(Math.pow(Double.valueOf(DeviceStatus.settings.getLastLat()) - mallLat, 2.0D) +
                        Math.pow(Double.valueOf(DeviceStatus.settings.getLastLon()) - mallLon, 2.0D));

                // Rough conversion of the coordinate distance to metres
                double realDistance = distance * 101066.552D;

                // The first entry inside the radius wins, even if a later entry is closer.
                if (realDistance < mallFindRange)
                {
                    mallId = ((LocationEntry)loadedLocations.get(i)).mallId;
                    mallFound = true;
                    break;
                }

            }
            String reportToServer = "";

            if (mallFound.booleanValue())
            {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Offline Find Mall", "mall is found and short alarm will be created", context);

                if (AppConfig.enableCachedFindMall)
                {
                    // "null" is replaced with "none", so a missing session id or battery value is
                    // sent as "none".
                    reportToServer = ("mall=" + mallId + "&lat=" + DeviceStatus.settings.getLastLat() + "&long=" + DeviceStatus.settings.getLastLon() + "&sid=" + DeviceStatus.settings.getSessionId() + "&chr=" + batteryLevel()).replace("null", "none");

                    BackgroundRequestTask backgroundRequestTask = new BackgroundRequestTask(context,1);
                    backgroundRequestTask.execute(new String[]{reportToServer});
                }

                DeviceStatus.settings.setInAvm(true);
                DeviceStatus.settings.setMallId(mallId);
                DeviceStatus.settings.setLocationServiceAvailable(false);
                scheduleShortAlarm(false);
            }
            else
            {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Offline Find Mall", "mall can NOT be found and short alarm will not be created", context);

                DeviceStatus.settings.setInAvm(false);
                // "0" marks that no mall was found; mallId itself keeps its previous value.
                DeviceStatus.settings.setMallId("0");
                DeviceStatus.settings.setLocationServiceAvailable(false);
                cancelShortAlarm(false);
            }

        }
        catch (Exception ex)
        {

            // An unparsable stored or loaded coordinate ends the search here, and no alarm is
            // scheduled.
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Offline Find Mall", "error in offline find mall since : " + ex.toString(), context);
        }
        return null;
    }


    @Override
    protected final Object doInBackground(Object[] objects)
    {
        return findMallOffline();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
    }

    @Override
    public final void ensureLongAlarmScheduled()
    {
    }

    @Override
    public final void onShortAlarmScheduled()
    {
        if (!AlarmScheduler.isShortAlarmActive(context))
        {
            scheduleShortAlarm(true);
        }
    }

    @Override
    public final void ensureLongAlarmCancelled()
    {
        if (AlarmScheduler.isLongAlarmActive(context))
        {
            try
            {
                AlarmScheduler alarmScheduler = new AlarmScheduler(context);
                alarmScheduler.cancelLongAlarm(this,true);
            }
            catch (Exception e){}
        }
    }

    @Override
    public final void ensureShortAlarmCancelled()
    {
        if (AlarmScheduler.isShortAlarmActive(context))
        {
            cancelShortAlarm(true);
        }
    }
}

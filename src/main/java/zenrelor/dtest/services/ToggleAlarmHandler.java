/*
 * Keeps the long and short alarms in the expected state on behalf of the alarm scheduler and
 * restarts the long alarm when its stored receipt time is too old. The ensure methods query the
 * scheduler and only start or cancel when the current state differs. checkLongAlarm compares the
 * stored time the long alarm was last received with the current time and, past the grace period,
 * cancels both alarms and schedules the long one again. Scheduler failures are swallowed
 * throughout, and a successful long-alarm start also sets the shared Wi-Fi-connected flag.
 */
package zenrelor.dtest.services;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import zenrelor.dtest.indoor.AlarmResetTask;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.AlarmCallback;
import zenrelor.dtest.receiver.AlarmScheduler;
import zenrelor.dtest.utils.DeviceStatus;

public final class ToggleAlarmHandler implements AlarmCallback {
    private final String tag = "ToggleAlarmHandler";
    Context context;

    public ToggleAlarmHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void ensureLongAlarmScheduled() {
        if (!AlarmScheduler.isLongAlarmActive(this.context)) {
            this.startLongAlarm(true);
        }
    }

    @Override
    public final void ensureShortAlarmCancelled() {
        if (AlarmScheduler.isShortAlarmActive(this.context)) {
            this.cancelShortAlarm(true);
        }
    }

    /**
     * fromCallback is true from the ensure methods and false from checkLongAlarm, and it is only
     * passed through to the scheduler.
     */
    private void startLongAlarm(boolean fromCallback) {
    	 try {
             (new AlarmScheduler(this.context)).scheduleLongAlarm(this, fromCallback);
         } catch (Exception e) {
             // If scheduling fails, the flag below is left untouched.
             return;
         }
         
         try {
             if (DeviceStatus.settings != null) {
            	 DeviceStatus.settings.setWifiConnected(Boolean.valueOf(true));
             } else {
                 DeviceStatus.settings = new SettingsStore(this.context);
                 DeviceStatus.settings.setWifiConnected(Boolean.valueOf(true));
             }
         } catch (Exception e) {
         }
       
    }
    
    public static void triggerOfflineCallIfEnabled(Context context) {
    	if (DeviceStatus.settings == null) {
          DeviceStatus.settings = new SettingsStore(context);
     	}

		try {
		  	// The reset task runs only when the stored setting allows a backend call from the
		  	// receiver; any error here is swallowed.
		  	Boolean callBackend = Boolean.valueOf(DeviceStatus.settings.getCallBackendInReceiver());
		  	if(callBackend)
		  	{
		  		AlarmResetTask alarmResetTask = new AlarmResetTask(context);
		  		alarmResetTask.execute();
		  	}
		} catch (Exception e) {
			
		}

    }
    
    private static long currentEpochSeconds() {
        try {

            // formatting and re-parsing the current time drops its milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy-HHmmss");

            String dateToValidate = sdf.format(new Date());

            Date date = sdf.parse(dateToValidate);

            // Converts milliseconds to seconds; a parse error becomes an unchecked exception,
            // which checkLongAlarm catches.
            return date.getTime() / 1000L;

        } catch (Exception e) {
            throw new RuntimeException();
        }
    }
   
    public final void checkLongAlarm() {
        if (DeviceStatus.settings == null) {
            DeviceStatus.settings = new SettingsStore(this.context);
        }

        try {
            final String receivedLongAlarmEpoch = DeviceStatus.settings.getLastLaReceivedEpoch();
            // A missing or non-numeric stored epoch throws here and ends in the level-2 log below,
            // with no alarms changed.
            final long epoch = Long.valueOf(receivedLongAlarmEpoch) ;
            final long currentEpochSeconds = currentEpochSeconds();
            // The stored long sleep is in milliseconds and is doubled as seconds: a value of
            // 900000 gives 900000 / 1000 * 2 = 1800, so the alarm counts as dead once more than
            // 1800 s have passed since it was last received.
            final long gracePeriod = Long.valueOf(DeviceStatus.settings.getLongSleep()) / 1000 * 2;
            if (currentEpochSeconds > epoch + gracePeriod) {
            	
            	DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), this.tag, "alarm reset itself since timestamp", this.context);
            	
                // The short and long alarms are cancelled first so that scheduling again starts from
                // a clean state.
                this.cancelShortAlarm(false);
                this.cancelLongAlarm(false);
                this.startLongAlarm(false);
                
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), this.tag, "Long alarm is probably dead. It will try to set it.", this.context);
            }
            else
            {
            	DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), this.tag, "Long alarm is probably NOT dead.", this.context);
            }
            
        } catch (Exception e) {
        	DeviceStatus.logEvent(2, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), this.tag, "There is a problem in long alarm check",  this.context );
            
        }
       

    }
    
    /**
     * Both cancel helpers swallow scheduler errors, so the restart in checkLongAlarm proceeds even
     * if a cancel fails.
     */
    private void cancelLongAlarm(boolean fromCallback) {
        try {
            (new AlarmScheduler(this.context)).cancelLongAlarm(this, fromCallback);
        } catch (Exception e) {
        }

    }

    private void cancelShortAlarm(boolean fromCallback) {
        try {
            (new AlarmScheduler(this.context)).cancelShortAlarm(this, fromCallback);
        } catch (Exception e) {
        }

    }
    
    @Override
    public final void ensureLongAlarmCancelled() {
        if (AlarmScheduler.isLongAlarmActive(this.context)) {
            this.cancelLongAlarm(true);
        }

    }

    /**
     * Nothing is done when the scheduler reports that a short alarm was set.
     */
    @Override
    public final void onShortAlarmScheduled() {
    }
}

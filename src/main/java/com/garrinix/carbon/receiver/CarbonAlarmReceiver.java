/*
 * Turns a reminder alarm broadcast into a system notification, then deletes the stored reminder
 * entry. The intent must carry the reminder name. Subclasses supply three things: the small icon,
 * the description text that follows the name, and the intent the notification opens.
 */
package com.garrinix.carbon.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garrinix.carbon.R;
import com.orhanobut.hawk.Hawk;

public abstract class CarbonAlarmReceiver extends BroadcastReceiver {

  private static final String KEY_NAME = "name";
  private static final String KEY_REQUEST_CODE = "code";
  private static final int DEFAULT_REQUEST_CODE = -1;
  private static final String CHANNEL_ID = "carbon_reminders";

  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts without a name extra are ignored. No notification is shown and no stored entry is
    // removed.
    if (intent.hasExtra(KEY_NAME)) {

      String name = intent.getStringExtra(KEY_NAME);
      // A missing code falls back to -1, so the key removed below ends in "-1". For example,
      // "News" with no code removes "News-1".
      int code = intent.getIntExtra(KEY_REQUEST_CODE, DEFAULT_REQUEST_CODE);

      NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Re-creating a channel with an existing id does not add a second channel, so this can run
        // on every alarm. The builder below needs this channel id on Android O and later.
        notificationMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.carbon_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
      }
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
              .setSmallIcon(getSmallNotificationIconResId())
              .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
              .setContentTitle(context.getString(context.getApplicationInfo().labelRes))
              .setContentText(name + " " + context.getString(getReminderDescriptionResId()));

      Intent notificationIntent = createNotificationIntent(context);
      // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target activity to
      // the top instead of stacking a new one.
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Request code 0 means every reminder shares one PendingIntent slot.
      builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));
      builder.setAutoCancel(true);

      // The id is fixed at 1, so a new reminder replaces an earlier one that is still shown
      // instead of adding another.
      notificationMgr.notify(1, builder.build());
      // The key removed is the name with the code appended, e.g. "News" and 3 give "News3": the
      // form the reminder dialog stores and the schedule adapter reads.
      Hawk.remove(name + code);
    }
  }

  protected abstract int getSmallNotificationIconResId();

  protected abstract Intent createNotificationIntent(Context context);

  protected abstract int getReminderDescriptionResId();

}

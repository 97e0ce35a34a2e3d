package selsano.view.receiver;

import android.content.Context;
import android.content.Intent;

import com.garrinix.carbon.receiver.CarbonAlarmReceiver;

import selsano.view.R;
import selsano.view.activity.SplashActivity;

/**
 * Posts a programme's reminder; its notification opens the app's start, whose splash lets the home load.
 */
public final class AlarmReceiver extends CarbonAlarmReceiver {

    @Override protected int getSmallNotificationIconResId() {
        // Small icon of the reminder notification.
        return R.drawable.ic_stat_onesignal_default;
    }

    @Override protected Intent createNotificationIntent(Context context) {
        // Tapping the reminder opens SplashActivity with no flags or extras, not a programme
        // screen.
        return new Intent(context, SplashActivity.class);
    }

    @Override protected int getReminderDescriptionResId() {
        return R.string.reminder_description;
    }
}

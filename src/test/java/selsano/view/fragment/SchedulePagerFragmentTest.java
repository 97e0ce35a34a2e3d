package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.fragment.CarbonReminderDialogFragment;
import com.garrinix.carbon.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.activity.MainActivity;
import selsano.view.activity.SplashActivity;
import selsano.view.model.response.ScheduleItem;
import selsano.view.receiver.AlarmReceiver;

public class SchedulePagerFragmentTest extends Screens {

    private MainActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void openSchedule() throws Exception {
        activity = open(MainActivity.class, null);
        // The shadow keeps every alarm scheduled, not only the reminder's.
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        pick(activity, activity.getString(R.string.schedule));
        // The day tabs fill only after the schedule loads.
        await(() -> tabs() != null && tabs().getTabCount() > 0);
    }

    @Test
    public void showsTheWeekMondayFirstWithTodaySelectedAndItsProgrammes() {
        assertEquals(7, tabs().getTabCount());
        // Monday is tab 0 and Sunday tab 6.
        assertEquals("Pazartesi", tabs().getTabAt(0).getText().toString());
        assertEquals("Pazar", tabs().getTabAt(6).getText().toString());
        int today = DateUtils.getCurrentDayOfWeek();
        // DateUtils counts days from Monday at 0, so today's index is also its tab.
        assertEquals(today, tabs().getSelectedTabPosition());
        assertEquals(today, ((ViewPager) activity.findViewById(R.id.carbon_view_pager)).getCurrentItem());
        ListView day = day();
        // The third row from the end is the 19:00 news.
        assertEquals("Ana Haber", text(row(day, day.getCount() - 3), R.id.item_schedule_title));
        assertEquals("19:00", text(row(day, day.getCount() - 3), R.id.item_schedule_date));
        Calendar first = Calendar.getInstance();
        first.setTime(((ScheduleItem) day.getItemAtPosition(0)).getDate());
        // The selected day starts with a programme dated today.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void reminderAlarmsAndMarksTheRowAndFiringPostsTheNotificationThatOpensTheHomeAndClearsTheMark() throws Exception {
        ListView day = day();
        // The day's last row, the night programme that airs after midnight.
        ScheduleItem programme = (ScheduleItem) day.getItemAtPosition(day.getCount() - 1);
        setReminder(day);
        ShadowAlarmManager.ScheduledAlarm alarm = reminder();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A programme after midnight is listed under the day before: it airs a day after its date.
        long airs = DateUtils.addDaysToDate(programme.getDate(), 1).getTime();
        // The alarm fires 15 minutes before airing, within 90 s; a programme airing at 01:00 gives
        // 00:45.
        assertTrue(Math.abs(airs - 15 * 60_000L - alarm.getTriggerAtMs()) < 90_000L);
        // The reminder's PendingIntent must be immutable.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertEquals(R.drawable.carbon_ic_alarm_checked, icon(row(day, day.getCount() - 1)));

        alarm.operation.send();
        run();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted as notification 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Gece Sohbeti " + activity.getString(R.string.reminder_description),
                shadowOf(notification).getContentText().toString());
        // The channel must exist; from Android 8 a notification on a missing channel is not shown.
        assertEquals(notification.getChannelId(), manager.getNotificationChannel(notification.getChannelId()).getId());
        // Tapped, it opens the app's start: the splash goes on to a main screen whose home loads.
        Intent start = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        SplashActivity splash = open(SplashActivity.class, start);
        await(splash::isFinishing);
        MainActivity main = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        await(() -> {
            RecyclerView home = main.findViewById(R.id.carbon_fragment_container).findViewById(R.id.carbon_recycler_view);
            return home.getAdapter() != null && home.getAdapter().getItemCount() > 0;
        });
        ((android.widget.BaseAdapter) day.getAdapter()).notifyDataSetChanged();
        assertEquals(R.drawable.carbon_ic_alarm, icon(row(day, day.getCount() - 1)));
    }

    @Test
    public void tappingAMarkedRowCancelsItsReminder() throws Exception {
        ListView day = day();
        setReminder(day);
        // Tapping a marked row cancels the reminder directly, with no dialog.
        row(day, day.getCount() - 1).findViewById(R.id.item_schedule_alarm).performClick();
        run();
        assertNull(reminder());
        assertEquals(R.drawable.carbon_ic_alarm, icon(row(day, day.getCount() - 1)));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CarbonReminderDialogFragment.TAG));
    }

    /** The night programme, the day's last row: it airs after midnight, so it is always ahead. */
    private void setReminder(ListView day) throws Exception {
        assertEquals("Gece Sohbeti", text(row(day, day.getCount() - 1), R.id.item_schedule_title));
        // On an unmarked row the tap opens the reminder dialog instead.
        row(day, day.getCount() - 1).findViewById(R.id.item_schedule_alarm).performClick();
        run();
        CarbonReminderDialogFragment dialog = (CarbonReminderDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CarbonReminderDialogFragment.TAG);
        assertEquals("Gece Sohbeti", text(dialog.getView(), R.id.carbon_reminder_program_title));
        dialog.getView().findViewById(R.id.carbon_reminder_okay).performClick();
        run();
        // Okay both sets the reminder and closes the dialog.
        assertFalse(dialog.isAdded());
    }

    /** The reminder alarm (the indoor SDK sets alarms of its own). */
    private ShadowAlarmManager.ScheduledAlarm reminder() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Other alarms are told apart by the receiver their intent targets.
            if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.carbon_tab_layout);
    }

    private ListView day() {
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager()
                .findFragmentById(R.id.carbon_fragment_container).getChildFragmentManager().getFragments()) {
            // Only the day page shown has its visible hint set.
            if (page.getUserVisibleHint()) {
                return page.getView().findViewById(R.id.carbon_list_view);
            }
        }
        throw new AssertionError("no day shown");
    }

    private static View row(ListView list, int position) {
        // setSelection brings the row on screen; idling lays it out before getChildAt, which
        // counts from the first visible row.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Compares the resource the drawable was made from, since the drawables are not comparable
        // themselves.
        return shadowOf(((ImageView) row.findViewById(R.id.item_schedule_alarm)).getDrawable()).getCreatedFromResId();
    }
}

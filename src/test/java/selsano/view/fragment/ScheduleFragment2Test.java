package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.fragment.CarbonReminderDialogFragment;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import selsano.view.R;
import selsano.view.activity.MainActivity;
import selsano.view.receiver.AlarmReceiver;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScheduleFragment2Test {

    private MainActivity activity;
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private ShadowAlarmManager alarms;

    @org.junit.After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void openSchedule() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ExpandableListView drawer = activity.findViewById(R.id.carbon_drawer_list_view);
        for (int i = 0; i < 100 && drawer.getExpandableListAdapter() == null; i++) {
            run();
        }
        int group = 0;
        while (!activity.getString(R.string.schedule).equals(
                ((CarbonMenuInterface) drawer.getExpandableListAdapter().getGroup(group)).getTitle())) {
            group++;
        }
        DrawerLayout layout = activity.findViewById(R.id.carbon_drawer_layout);
        layout.openDrawer(Gravity.START);
        slide(layout);
        drawer.performItemClick(null, drawer.getHeaderViewsCount() + group, 0);
        slide(layout);
        for (int i = 0; i < 100 && (tabs() == null || tabs().getTabCount() == 0); i++) {
            run();
        }
    }

    @Test
    public void showsTheWeekMondayFirstWithTodaySelectedAndItsProgrammes() {
        assertEquals(7, tabs().getTabCount());
        assertEquals("Pazartesi", tabs().getTabAt(0).getText().toString());
        assertEquals(DateUtils.getCurrentDayOfWeek(), tabs().getSelectedTabPosition());
        ListView day = day();
        assertEquals("Ana Haber", text(row(day, day.getCount() - 3), R.id.item_schedule_title));
        assertEquals("19:00", text(row(day, day.getCount() - 3), R.id.item_schedule_date));
    }

    @Test
    public void reminderAlarmsAndMarksTheRowAndFiringPostsTheNotificationAndClearsTheMark() throws Exception {
        ListView day = day();
        setReminder(day);
        ShadowAlarmManager.ScheduledAlarm alarm = reminder();
        assertEquals(R.drawable.carbon_ic_alarm_checked, icon(row(day, day.getCount() - 1)));

        alarm.operation.send();
        run();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Gece Sohbeti " + activity.getString(R.string.reminder_description),
                shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        ((android.widget.BaseAdapter) day.getAdapter()).notifyDataSetChanged();
        assertEquals(R.drawable.carbon_ic_alarm, icon(row(day, day.getCount() - 1)));
    }

    @Test
    public void tappingAMarkedRowCancelsItsReminder() throws Exception {
        ListView day = day();
        setReminder(day);
        row(day, day.getCount() - 1).findViewById(R.id.item_schedule_alarm).performClick();
        run();
        assertNull(reminder());
        assertEquals(R.drawable.carbon_ic_alarm, icon(row(day, day.getCount() - 1)));
    }

    /** The night programme, the day's last row: it airs after midnight, so it is always ahead. */
    private void setReminder(ListView day) throws Exception {
        assertEquals("Gece Sohbeti", text(row(day, day.getCount() - 1), R.id.item_schedule_title));
        row(day, day.getCount() - 1).findViewById(R.id.item_schedule_alarm).performClick();
        run();
        CarbonReminderDialogFragment dialog = (CarbonReminderDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CarbonReminderDialogFragment.TAG);
        dialog.getView().findViewById(R.id.carbon_reminder_okay).performClick();
        run();
    }

    /** The reminder alarm (the indoor SDK sets alarms of its own). */
    private ShadowAlarmManager.ScheduledAlarm reminder() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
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
            if (page.getUserVisibleHint()) {
                return page.getView().findViewById(R.id.carbon_list_view);
            }
        }
        throw new AssertionError("no day shown");
    }

    private static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.item_schedule_alarm)).getDrawable()).getCreatedFromResId();
    }

    /** Robolectric draws no frames: the drawer slides on each computeScroll. */
    private static void slide(DrawerLayout layout) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            run();
            layout.computeScroll();
        }
    }

    private static void run() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }
}

package com.garrinix.carbon.fragment;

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
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.activity.CarbonStartTest;
import com.garrinix.carbon.adapter.CarbonScheduleAdapter;
import com.garrinix.carbon.adapter.CarbonSchedulePagerAdapter;
import com.garrinix.carbon.receiver.CarbonAlarmReceiver;
import com.garrinix.carbon.utils.DateFormats;
import com.garrinix.carbon.utils.DateUtils;
import com.google.gson.GsonBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import selsano.view.model.response.ScheduleItem;
import selsano.view.network.DateTypeAdapter;
import selsano.view.network.NetworkManager;
import server.StubServer;

/**
 * The week's guide from the stand-in server in the schedule pager, and reminders set, fired and
 * cancelled from a day's list; the app's part is the small subclasses at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CarbonStartTest.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CarbonScheduleTest {

    private Week week;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        Context context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        CarbonStartTest.Main main = Robolectric.buildActivity(CarbonStartTest.Main.class).setup().get();
        week = new Week();
        main.replaceMainFragment(week);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.carbon_tab_layout);
        for (int i = 0; i < 200 && tabs.getTabCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void weekShowsADayATabMondayFirstWithTodaySelectedAndItsProgrammes() {
        TabLayout tabs = (TabLayout) week.getView().findViewById(R.id.carbon_tab_layout);
        assertEquals(7, tabs.getTabCount());
        assertEquals("Pazartesi", tabs.getTabAt(0).getText().toString());
        assertEquals("Pazar", tabs.getTabAt(6).getText().toString());
        int today = DateUtils.getCurrentDayOfWeek();
        assertEquals(today, tabs.getSelectedTabPosition());
        assertEquals(today, ((ViewPager) week.getView().findViewById(R.id.carbon_view_pager)).getCurrentItem());

        ListView list = todayList();
        int last = list.getCount() - 1;
        assertTrue(last > 2);
        assertEquals("Ana Haber", title(row(list, last - 2)));
        assertEquals("19:00", ((TextView) row(list, last - 2).findViewById(R.id.item_schedule_date)).getText().toString());
        Calendar start = Calendar.getInstance();
        start.setTime(((ScheduleItem) list.getItemAtPosition(0)).getDate());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void reminderSchedulesAlarmAndMarksRowThenFiringPostsNotificationAndClearsMark() {
        ListView list = todayList();
        int night = list.getCount() - 1;
        ScheduleItem programme = (ScheduleItem) list.getItemAtPosition(night);
        assertEquals("Gece Sohbeti", programme.getTitle());

        setReminder(list, night);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A programme after midnight is listed under the day before: it airs a day after its date.
        long airs = DateUtils.addDaysToDate(programme.getDate(), 1).getTime();
        assertTrue(Math.abs(airs - 15 * 60_000L - alarm.getTriggerAtMs()) < 90_000L);
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertEquals(R.drawable.carbon_ic_alarm_checked, iconRes(row(list, night)));

        Context context = RuntimeEnvironment.getApplication();
        new Receiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Gece Sohbeti " + context.getString(R.string.carbon_reminder_text),
                shadowOf(notification).getContentText().toString());
        assertEquals(notification.getChannelId(), manager.getNotificationChannel(notification.getChannelId()).getId());
        ((CarbonScheduleAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.carbon_ic_alarm, iconRes(row(list, night)));
    }

    @Test
    public void tappingAMarkedRowCancelsItsReminder() {
        ListView list = todayList();
        int night = list.getCount() - 1;
        setReminder(list, night);

        row(list, night).findViewById(R.id.item_schedule_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(R.drawable.carbon_ic_alarm, iconRes(row(list, night)));
        assertNull(week.getActivity().getSupportFragmentManager().findFragmentByTag(CarbonReminderDialogFragment.TAG));
    }

    private void setReminder(ListView list, int position) {
        row(list, position).findViewById(R.id.item_schedule_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CarbonReminderDialogFragment dialog = (CarbonReminderDialogFragment) week.getActivity()
                .getSupportFragmentManager().findFragmentByTag(CarbonReminderDialogFragment.TAG);
        assertEquals("Gece Sohbeti", ((TextView) dialog.getView().findViewById(R.id.carbon_reminder_program_title)).getText().toString());
        dialog.getView().findViewById(R.id.carbon_reminder_okay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    /** The list of the page the pager shows (its one visible page). */
    private ListView todayList() {
        for (Fragment page : week.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return (ListView) page.getView().findViewById(R.id.carbon_list_view);
            }
        }
        throw new AssertionError("no visible page");
    }

    private static android.view.View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String title(android.view.View row) {
        return ((TextView) row.findViewById(R.id.item_schedule_title)).getText().toString();
    }

    private static int iconRes(android.view.View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.item_schedule_alarm)).getDrawable()).getCreatedFromResId();
    }

    // ---- the app's part ----

    public static final class Week extends CarbonSchedulePagerFragment<Pager, ScheduleItem> {
        @Override protected Pager createViewPagerAdapter(ArrayList<ScheduleItem> days) {
            List<ArrayList<ScheduleItem>> lists = new ArrayList<>();
            for (ScheduleItem day : days) {
                lists.add(ScheduleItem.getScheduleItems(day));
            }
            return new Pager(getChildFragmentManager(), lists);
        }

        @Override protected void fetchItems() {
            ((NetworkManager) new NetworkManager.Builder(getContext())
                    .gson(new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create())
                    .build()).getScheduleApi().getScheduleList()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(itemListSubscriber());
        }

        @Override protected int getTabNormalTextColorResId() {
            return android.R.color.darker_gray;
        }

        @Override protected int getTabSelectedTextColorResId() {
            return android.R.color.white;
        }

        @Override protected int getTabSelectedIndicatorColorResId() {
            return android.R.color.white;
        }
    }

    public static final class Pager extends CarbonSchedulePagerAdapter<ScheduleItem> {
        Pager(FragmentManager fragmentManager, List<ArrayList<ScheduleItem>> lists) {
            super(fragmentManager, lists);
        }

        @Override public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("schedule_items", scheduleLists.get(position));
            Day day = new Day();
            day.setArguments(args);
            return day;
        }
    }

    public static final class Day extends CarbonScheduleFragment<Adapter, ScheduleItem> {
        @Override protected Adapter createListAdapter(ArrayList<ScheduleItem> items) {
            return new Adapter(getActivity(), items);
        }

        @Override protected void fetchItems(int pageNumber) {
        }

        @Override protected boolean fetchItemsAutomatically() {
            return false;
        }
    }

    public static final class Adapter extends CarbonScheduleAdapter<ScheduleItem, CarbonScheduleAdapter.CarbonScheduleViewHolder> {
        Adapter(android.support.v4.app.FragmentActivity activity, ArrayList<ScheduleItem> items) {
            super(activity, items);
        }

        @Override protected ScheduleView createScheduleView() {
            return new ScheduleView.Builder().layout(R.layout.item_schedule).title(R.id.item_schedule_title)
                    .date(R.id.item_schedule_date).image(R.id.item_schedule_image).alarmIcon(R.id.item_schedule_alarm).build();
        }

        @Override protected String formatDate(Date date) {
            return DateFormats.DATE_FORMAT_HOUR_MINUTE.format(date);
        }

        @Override protected Class<? extends CarbonAlarmReceiver> getAlarmReceiverClass() {
            return Receiver.class;
        }
    }

    public static final class Receiver extends CarbonAlarmReceiver {
        @Override protected int getSmallNotificationIconResId() {
            return R.drawable.carbon_ic_alarm;
        }

        @Override protected Intent createNotificationIntent(Context context) {
            return new Intent(context, CarbonStartTest.Main.class);
        }

        @Override protected int getReminderDescriptionResId() {
            return R.string.carbon_reminder_text;
        }
    }
}

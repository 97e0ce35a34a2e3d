package selsano.view.adapter;

import android.support.v4.app.FragmentActivity;

import com.garrinix.carbon.adapter.CarbonScheduleAdapter;
import com.garrinix.carbon.receiver.CarbonAlarmReceiver;

import java.util.ArrayList;
import java.util.Date;

import selsano.view.R;
import selsano.view.model.response.ScheduleItem;
import selsano.view.receiver.AlarmReceiver;
import selsano.view.util.AppDateFormats;

/**
 * A day's programmes: start hour, title, image and the reminder icon.
 */
public final class ScheduleAdapter extends CarbonScheduleAdapter<ScheduleItem, CarbonScheduleAdapter.CarbonScheduleViewHolder> {

    public ScheduleAdapter(FragmentActivity activity, ArrayList<ScheduleItem> items) {
        super(activity, items);
    }

    /**
     * These ids must exist inside item_schedule; the alarm view is the row's reminder icon.
     */
    @Override protected ScheduleView createScheduleView() {
        return new ScheduleView.Builder()
                .layout(R.layout.item_schedule)
                .title(R.id.item_schedule_title)
                .date(R.id.item_schedule_date)
                .image(R.id.item_schedule_image)
                .alarmIcon(R.id.item_schedule_alarm)
                .build();
    }

    /**
     * DATE_FORMAT_HOUR_MINUTE is one shared SimpleDateFormat, which is not thread-safe, so format
     * on one thread only. It uses the default time zone, e.g. 20:45.
     */
    @Override protected String formatDate(Date date) {
        return AppDateFormats.DATE_FORMAT_HOUR_MINUTE.format(date);
    }

    /**
     * The receiver class the base adapter is given for programme reminders.
     */
    @Override protected Class<? extends CarbonAlarmReceiver> getAlarmReceiverClass() {
        return AlarmReceiver.class;
    }
}

/*
 * Binds schedule items to list rows whose layout and child view ids come from a ScheduleView that
 * a subclass supplies, and lets each row toggle a reminder. Reminder state lives in Hawk under the
 * item's title joined to its start time, and the stored value is the row position the reminder was
 * set for. Tapping the alarm icon either cancels the alarm and clears that key, or opens
 * CarbonReminderDialogFragment. The dialog's onResult callback refreshes the list so icons are
 * re-read from Hawk. Subclasses supply the date format and the alarm receiver class, and may
 * override the placeholder and icon drawables.
 */
package com.garrinix.carbon.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.garrinix.carbon.R;
import com.garrinix.carbon.fragment.CarbonReminderDialogFragment;
import com.garrinix.carbon.network.model.CarbonScheduleInterface;
import com.garrinix.carbon.receiver.CarbonAlarmReceiver;
import com.garrinix.carbon.utils.CarbonAlarmUtils;
import com.garrinix.carbon.utils.ContextUtils;
import com.garrinix.carbon.utils.DateFormats;
import com.garrinix.carbon.utils.DateUtils;
import com.garrinix.carbon.utils.TextViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class CarbonScheduleAdapter<S extends CarbonScheduleInterface, T extends CarbonScheduleAdapter.CarbonScheduleViewHolder>
        extends CarbonBaseTypeAdapter<S> implements CarbonReminderDialogFragment.CarbonReminderCallback {

    private static final int INVALID_POSITION = -1;

    private final FragmentActivity activity;
    private final ScheduleView scheduleView;

    private CarbonReminderDialogFragment fragment;

    public CarbonScheduleAdapter(final FragmentActivity activity, final ArrayList<S> items) {
        super(activity, items);
        this.activity = activity;
        // This is called from the constructor, so a subclass's override runs before that
        // subclass's own fields are assigned.
        this.scheduleView = createScheduleView();
    }

    protected abstract ScheduleView createScheduleView();

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final View convertView;
        final T holder;
        // Any non-null recycled view is reused, and its tag is cast to T without a check.
        if (view == null) {
            convertView = inflater.inflate(scheduleView.layoutResId, parent, false);
            holder = createViewHolder(convertView, scheduleView);
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (T) convertView.getTag();
        }

        bindScheduleView(holder, getItem(position), position);
        return convertView;
    }

    protected T createViewHolder(final View view, final ScheduleView scheduleView) {
        // Always builds a plain CarbonScheduleViewHolder; the cast to T is unchecked.
        return (T) new CarbonScheduleViewHolder(view, scheduleView);
    }

    protected void bindScheduleView(final T holder, final S schedule, final int position) {
        TextViewUtils.checkAndSetTextGone(holder.title, schedule.getTitle());
        TextViewUtils.checkAndSetTextGone(holder.date, formatDate(schedule.getDate()));
        loadImage(holder.image, schedule.getImageUrl(), getPlaceholderResId());
        // The icon is optional. When the layout has no view with the alarm icon id, findViewById
        // gives null and the row gets no reminder handling.
        if (holder.icon != null) {
            // The alarm's request code: the start time in milliseconds truncated to int.
            final int time = (int) schedule.getDate().getTime();
            final String title = schedule.getTitle();
            // A new listener is set on every bind, so a recycled row acts on the item and position
            // it currently shows.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        // The key is title concatenated with the request code. A reminder counts
                        // as set only when the stored value equals this row's position, so the
                        // same program at another position is treated as unset.
                        if (Hawk.get(title + time, INVALID_POSITION) == position
                                && !isProgramDatePast(schedule.getDate())) {
                            // Cancels by the title-plus-time key and the int request code, then
                            // removes the key and resets this icon directly, with no list refresh.
                            CarbonAlarmUtils.cancelAlarm(activity, getAlarmReceiverClass(), title + time,
                                    time);
                            Hawk.remove(title + time);
                            holder.icon.setImageResource(getDefaultAlarmIconResId());
                        } else if (Hawk.get(title + time, INVALID_POSITION) != position) {
                            // The dialog gets the item and its position. Its callback is this
                            // adapter, whose onResult redraws the rows.
                            fragment = CarbonReminderDialogFragment.newInstance(schedule, position);
                            fragment.setReceiverClass(getAlarmReceiverClass());
                            fragment.setCallback(CarbonScheduleAdapter.this);
                            fragment.show(activity.getSupportFragmentManager(), CarbonReminderDialogFragment.TAG);
                        }
                    }
                }
            });

            // The icon shows only whether the key matches this position; it does not check whether
            // the date is past.
            if (Hawk.get(title + time, INVALID_POSITION) == position) {
                holder.icon.setImageResource(getCheckedAlarmIconResId());
            } else {
                holder.icon.setImageResource(getDefaultAlarmIconResId());
            }
        }
    }

    /**
     * Placeholder passed to Glide. It is 0 unless a subclass returns a drawable id.
     */
    protected int getPlaceholderResId() {
        return 0;
    }

    protected void loadImage(final ImageView imageView, final String imageUrl, final int placeholderResId) {
        // Skips rows with no image view, and contexts that ContextUtils rejects, before asking
        // Glide to load.
        if (imageView != null && ContextUtils.isContextValid(imageView.getContext())) {
            Glide.with(imageView.getContext()).load(imageUrl).placeholder(placeholderResId).into(imageView);
        }
    }

    protected int getDefaultAlarmIconResId() {
        return R.drawable.carbon_ic_alarm;
    }

    protected int getCheckedAlarmIconResId() {
        return R.drawable.carbon_ic_alarm_checked;
    }

    @Override
    public void onResult() {
        notifyDataSetChanged();
    }

    /**
     * Example: a program stamped Monday 01:30, checked at Monday 10:00, has hour 1. It is compared
     * as Tuesday 01:30, so it counts as not past until then. One stamped Monday 20:00 is past from
     * Monday 20:00.
     */
    private boolean isProgramDatePast(final Date date) {
        // The hour number comes from formatting the date with DATE_FORMAT_HOUR and parsing the
        // text.
        final int hour = Integer.parseInt(DateFormats.DATE_FORMAT_HOUR.format(date));
        final Date now = Calendar.getInstance().getTime();

        // Adjust the date to +1 day in case the time is between 00h-6h
        return hour >= 0 && hour < 6 ? DateUtils.addDaysToDate(date, 1).before(now) : date.before(now);
    }

    protected abstract String formatDate(final Date date);

    protected abstract Class<? extends CarbonAlarmReceiver> getAlarmReceiverClass();

    /**
     * Immutable set of resource ids for the row layout and its title, date, image and alarm icon
     * views. getView and the view holder read it.
     */
    public static final class ScheduleView {

        private final int layoutResId;
        private final int titleId;
        private final int dateId;
        private final int imageId;
        private final int alarmIconId;

        /**
         * Copies the builder's values, so later builder calls don't change this instance. Any id
         * never set stays 0.
         */
        ScheduleView(Builder builder) {
            this.layoutResId = builder.layoutResId;
            this.titleId = builder.titleId;
            this.dateId = builder.dateId;
            this.imageId = builder.imageId;
            this.alarmIconId = builder.alarmIconId;
        }

        public final static class Builder {

            private int layoutResId;
            private int titleId;
            private int dateId;
            private int imageId;
            private int alarmIconId;

            public final Builder layout(int layoutResId) {
                this.layoutResId = layoutResId;
                return this;
            }

            public final Builder title(int titleId) {
                this.titleId = titleId;
                return this;
            }

            public final Builder date(int dateId) {
                this.dateId = dateId;
                return this;
            }

            public final Builder alarmIcon(int alarmIconId) {
                this.alarmIconId = alarmIconId;
                return this;
            }

            public final Builder image(int imageId) {
                this.imageId = imageId;
                return this;
            }

            public final ScheduleView build() {
                return new ScheduleView(this);
            }

        }

    }

    /**
     * Looks up each child view once per inflated row. A field is null when the layout has no view
     * with that id.
     */
    public static class CarbonScheduleViewHolder {

        public final View rootView;
        public final TextView title;
        public final TextView date;
        public final ImageView image;
        public final ImageView icon;

        protected CarbonScheduleViewHolder(final View rootView, final ScheduleView scheduleView) {
            this.rootView = rootView;
            title = (TextView) rootView.findViewById(scheduleView.titleId);
            date = (TextView) rootView.findViewById(scheduleView.dateId);
            image = (ImageView) rootView.findViewById(scheduleView.imageId);
            icon = (ImageView) rootView.findViewById(scheduleView.alarmIconId);
        }

    }

}

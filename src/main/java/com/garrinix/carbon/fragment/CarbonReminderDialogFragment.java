/*
 * Shows a scheduled program's time, title and round image in a dialog and, on confirmation, sets
 * an alarm 15 minutes before the program. newInstance packs the item and position into arguments,
 * onCreate reads them, and onCreateView binds the views and runs init. A program already past gets
 * a different text and no exit button, and okay then only dismisses and reports back. A program
 * whose hour is before 06:00 is measured against the same time one day later. setCallback and
 * setReceiverClass must be called before okay is tapped, since the okay listener uses both.
 */
package com.garrinix.carbon.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.garrinix.carbon.R;
import com.garrinix.carbon.network.model.CarbonScheduleInterface;
import com.garrinix.carbon.receiver.CarbonAlarmReceiver;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.utils.CarbonAlarmUtils;
import com.garrinix.carbon.utils.DateFormats;
import com.garrinix.carbon.utils.DateUtils;
import com.garrinix.carbon.utils.TextViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CarbonReminderDialogFragment extends DialogFragment {

	public static final String TAG = CarbonReminderDialogFragment.class.getSimpleName();
	/**
	 * 1000 * 60 * 15 = 900,000 ms.
	 */
	private static final long REMINDER_MS = 1000 * 60 * 15; // Reminder 15 minutes
	/**
	 * Fallback delay in minutes, used when the program starts within 15 minutes or has already
	 * started.
	 */
	private static final int REMINDER_MIN_TIME = 1; // Reminder min time 1 minute

	/**
	 * Stored in Hawk with the alarm so the position can be looked up when it fires.
	 */
	private int position;
	private ImageView image;
	private TextView title, hour, description;
	private Button exit, okay;
	private CarbonScheduleInterface scheduleItem;
	private CarbonReminderCallback callback;
	private boolean reminderActive;
	private Class receiverClass;

	public void setCallback(CarbonReminderCallback carbonReminderCallback) {
		callback = carbonReminderCallback;
	}

	public void setReceiverClass(Class<? extends CarbonAlarmReceiver> receiverClass) {
		this.receiverClass = receiverClass;
	}

	public static CarbonReminderDialogFragment newInstance(CarbonScheduleInterface scheduleItem, int position) {
		final Bundle args = new Bundle();
		// These keys must match the ones read in onCreate.
		args.putParcelable("schedule_item", scheduleItem);
		args.putInt("position", position);
		final CarbonReminderDialogFragment fragment = new CarbonReminderDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before content is set, which is why this runs on the
		// freshly created dialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		final Dialog dialog = getDialog();
		if (dialog != null) {
			// Done in onStart because the window is attached by then; the dialog takes full width
			// and wraps its height.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// A missing key leaves the default: position 0, or a null scheduleItem, which init cannot
		// handle.
		if (args.containsKey("position")) {
			position = BundleUtils.getIntFromBundle(args, "position");
		}
		if (getArguments().containsKey("schedule_item")) {
			scheduleItem = BundleUtils.getParcelableFromBundle(args, "schedule_item");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_dialog_carbon_reminder, container, false);
		image = (ImageView) view.findViewById(R.id.carbon_reminder_program_image);
		title = (TextView) view.findViewById(R.id.carbon_reminder_program_title);
		hour = (TextView) view.findViewById(R.id.carbon_reminder_program_hour);
		description = (TextView) view.findViewById(R.id.carbon_reminder_description);
		exit = (Button) view.findViewById(R.id.carbon_reminder_exit);
		okay = (Button) view.findViewById(R.id.carbon_reminder_okay);
		init();
		return view;
	}

	private void init() {
		TextViewUtils.checkAndSetTextGone(hour, formatProgramDate(scheduleItem.getDate()));
		TextViewUtils.checkAndSetTextGone(title, scheduleItem.getTitle());
		// reminderActive decides whether okay schedules an alarm or only closes the dialog.
		if (!isProgramDatePast()) {
			reminderActive = true;
			description.setText(getString(R.string.carbon_reminder_text));
			exit.setVisibility(View.VISIBLE);
		} else {
			reminderActive = false;
			description.setText(getString(R.string.carbon_reminder_text_past));
			exit.setVisibility(View.GONE);
		}
		// Loads the image as a bitmap and center-crops it, then wraps it in a circular
		// RoundedBitmapDrawable before showing it.
		Glide.with(this)
				.load(scheduleItem.getImageUrl())
				.asBitmap()
				.centerCrop()
				.into(new BitmapImageViewTarget(image) {
					@Override
					protected void setResource(Bitmap resource) {
						final android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(CarbonReminderDialogFragment.this.getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						image.setImageDrawable(circularBitmapDrawable);
					}
				});
		okay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				if (reminderActive) {
					// The delay comes from getReminderTime in minutes. The last argument is the
					// program time in milliseconds cast to int, the same value used in the Hawk
					// key below.
					CarbonAlarmUtils.startAlarm(image.getContext(), receiverClass, title.getText().toString(),
							getReminderTime(), (int) scheduleItem.getDate().getTime());
					// Keyed by title and request code, as the alarm receiver removes it once fired.
					Hawk.put(title.getText().toString() + (int) scheduleItem.getDate().getTime(), position);
				}
				// Called whether or not an alarm was set.
				callback.onResult();
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
	}

	/**
	 * A night program whose next-day slot is still ahead never counts as past, even when its own
	 * date is.
	 */
	private boolean isProgramDatePast() {
		// Checks whether the program time is in the past and not in the active night schedule
		return !isProgramNight() && scheduleItem.getDate().before(Calendar.getInstance().getTime());
	}

	private boolean isProgramNight() {
		// Checks whether program time is between 00:00 and 06:00
		final Date tomorrow = DateUtils.addDaysToDate(scheduleItem.getDate(), 1);
		// Example: a program dated Monday 02:00, checked on Monday at 10:00, gives Tuesday 02:00.
		// The hour is 2 and that time is not before now, so it is a night program.
		final int hours = Integer.parseInt(formatDateHour(tomorrow));
		return hours >= 0 && hours < 6 && !tomorrow.before(Calendar.getInstance().getTime());
	}

	/**
	 * Returns whole minutes until 15 minutes before the program. For a program at 20:00 checked at
	 * 19:00: 3,600,000 ms minus 900,000 ms is 2,700,000 ms, or 45 minutes. A negative result gives
	 * 1 minute. Night programs measure from the time one day later.
	 */
	private int getReminderTime() {
		final long dateNow = Calendar.getInstance().getTime().getTime();
		final Date tomorrow = DateUtils.addDaysToDate(scheduleItem.getDate(), 1);
		final int hours = Integer.parseInt(formatDateHour(tomorrow));
		long dateReminder;
		if (hours >= 0 && hours < 6) {
			dateReminder = tomorrow.getTime() - dateNow;
		} else {
			dateReminder = scheduleItem.getDate().getTime() - dateNow;
		}
		// Reminder time is set 15 minutes before the program date
		final long dateReminderWithFifteenMinBefore = dateReminder - REMINDER_MS;
		return dateReminderWithFifteenMinBefore >= 0
				? (int) TimeUnit.MILLISECONDS.toMinutes(dateReminderWithFifteenMinBefore)
				: REMINDER_MIN_TIME;
	}

	protected int getPlaceholderResId() {
		return 0;
	}

	private String formatDateHour(final Date date) {
		// The output is parsed as an int, so this format must give the hour as digits only.
		return DateFormats.DATE_FORMAT_HOUR.format(date);
	}

	private String formatProgramDate(final Date date) {
		return DateFormats.DATE_FORMAT_HOUR_MINUTE.format(date);
	}

	/**
	 * Notified after okay is handled.
	 */
	public interface CarbonReminderCallback {
		void onResult();
	}
}

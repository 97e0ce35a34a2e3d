/*
 * Runs the app's startup work off the main thread. The constructor runs on the caller's thread. It
 * makes sure the static DeviceStatus.settings exists, may install a CrashHandler, and stores the
 * credentials. doInBackground then calls initialize, which records connectivity, location
 * provider, Bluetooth and power-save state, schedules the long alarm, starts registration and
 * writes the session id and sleep times. Each step's failures are logged through
 * DeviceStatus.logEvent and never rethrown. The task is also the AlarmCallback given to
 * AlarmScheduler, so it hears back about the long alarm.
 */
package zenrelor.dtest.init;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import zenrelor.dtest.indoor.RegistrationTask;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.AlarmCallback;
import zenrelor.dtest.receiver.AlarmScheduler;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.CrashHandler;
import zenrelor.dtest.utils.DeviceStatus;

public final class InitAsyncTask extends AsyncTask implements AlarmCallback {

	Context context;
	/**
	 * userName becomes the default API key and loginId the mobile id in the constructor;
	 * initialize may also store loginId as the session id.
	 */
	String userName;
	String loginId;
	LoginCallback loginCallback;

	public InitAsyncTask(Context context, String userName, String loginId) {
		this.context = context;
		this.userName = userName;
		this.loginId = loginId;
		// Created only when absent so the two setters below have a target; an instance made
		// elsewhere is reused.
		if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(context);

		// Setting exception handler if the option is set
		if (AppConfig.enableStackTrace)
			if (Thread.getDefaultUncaughtExceptionHandler() != null) {
				Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
			}

		DeviceStatus.settings.setGivenApiKeyDefault(userName);
		DeviceStatus.settings.setMobileId(loginId);
	}

	private Void initialize() {
		try {
			DeviceStatus.logEvent(1,
					String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
					"It comes to initialize and checks for wifi and gps", context);

			// Replaces the shared static with a new SettingsStore, so every later step here and
			// any other reader of DeviceStatus.settings uses this instance.
			DeviceStatus.settings = new SettingsStore(context);
			DeviceStatus.checkNetworkConnectivity(context);
			DeviceStatus.updateLocationProviders(context);

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// getDefaultAdapter returns null on devices without Bluetooth, and then no Bluetooth
			// state is written.
			if (mBluetoothAdapter != null) {
				boolean isEnabled = mBluetoothAdapter.isEnabled();
				DeviceStatus.settings.setBluetoothState(String.valueOf(isEnabled));
			}

			// PowerManager.isPowerSaveMode exists from API level 21, so the query is guarded by
			// the configured SDK threshold; below it no power-save value is written.
			if (Build.VERSION.SDK_INT >= AppConfig.minSdkVersion) {
				PowerManager power = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
				if (power != null) {
					if (power.isPowerSaveMode()) {
						DeviceStatus.settings.setPowerSaveMode("true");
						DeviceStatus.logEvent(2,
								String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
								"initially power save mode is on", context);
					} else {
						DeviceStatus.settings.setPowerSaveMode("false");
						DeviceStatus.logEvent(2,
								String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
								"initially power save mode is off", context);
						DeviceStatus.checkNetworkConnectivity(context);
					}
				}
			}

			// The long alarm is considered only for a registered device whose kill-switch status
			// is not "t" in any letter case, so "T" also blocks it. A null status would throw here
			// and jump to the outer catch, skipping every later step.
			if (DeviceStatus.settings.isRegistered()
					&& !DeviceStatus.settings.getKillSwitchStatus().equalsIgnoreCase("t")) {
				// Setting the long alarm if it is not set yet
				try {
					AlarmScheduler scheduler = new AlarmScheduler(context);
					// First attempt uses isRepeat false; a failure is logged and does not stop
					// registration or the later steps.
					if (!scheduler.isLongAlarmActive(context)) setLongAlarm(false);
				} catch (Exception e) {
					DeviceStatus.logEvent(2,
							String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
							"ERR - Can not set long alarm since : " + e, context);
				}
			}

			try {
				// execute only queues the RegistrationTask and initialize does not wait, so
				// registration may still be running while the session id and sleep times are
				// written.
				if (AppConfig.enableRegistration && !DeviceStatus.settings.isRegistered()) {
					DeviceStatus.logEvent(1,
							String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
							"Config says there is a login and caches says that user has not been registered", context);

					if (!AppConfig.useLoginCallback) new RegistrationTask(context, null).execute();
					else new RegistrationTask(context, loginCallback).execute();
				}
			} catch (Exception wer) {
				DeviceStatus.logEvent(2,
						String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
						"ERR - Can not make  Login Api Call", context);
			}

			try {
				if (AppConfig.enableRegistration) {
					// The session id is set to loginId in every case except registration enabled
					// with skipSessionId true; a failure here is ignored and the next step still
					// runs.
					if (!AppConfig.skipSessionId) DeviceStatus.settings.setSessionId(loginId);
				} else DeviceStatus.settings.setSessionId(loginId);
			} catch (Exception e) {
			}

			try {
				// With registration enabled, sleep times are written unless skipSleepSettings is
				// true, and no alarm is set here. With registration disabled, sleep times are
				// always written and the long alarm is scheduled without first checking whether it
				// is active.
				if (AppConfig.enableRegistration) {
					if (!AppConfig.skipSleepSettings) {
						DeviceStatus.settings.setLongSleep(String.valueOf(AppConfig.longSleepTime));
						DeviceStatus.settings.setShortSleep(String.valueOf(AppConfig.shortSleepTime));
					}
				} else {

					DeviceStatus.logEvent(1,
							String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
							"There is NO login and hardcoded sleeping time will be used and ALARM will be started from InitAsync",
							context);

					DeviceStatus.settings.setLongSleep(String.valueOf(AppConfig.longSleepTime));
					DeviceStatus.settings.setShortSleep(String.valueOf(AppConfig.shortSleepTime));

					setLongAlarm(false);
				}
			} catch (Exception e) {
				DeviceStatus.logEvent(2,
						String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
						"ERR - Can not set sleep times or long alarm since : " + e, context);
			}

		} catch (Exception e) {
			DeviceStatus.logEvent(2,
					String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
					"Initialize Gate " + e, context);
		}

		return null;
	}

	/**
	 * A new AlarmScheduler is built per call and given this task as callback, so the scheduler can
	 * report back through the methods below; isRepeat is false on the first try and true on the
	 * retry.
	 */
	private void setLongAlarm(boolean isRepeat) {
		AlarmScheduler scheduler = new AlarmScheduler(context);
		scheduler.scheduleLongAlarm(this, isRepeat);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return initialize();
	}

	@Override
	public final void onShortAlarmScheduled() {
	}

	@Override
	public final void ensureLongAlarmCancelled() {
	}

	@Override
	public final void ensureShortAlarmCancelled() {
	}

	@Override
	public final void ensureLongAlarmScheduled() {
		if (AlarmScheduler.isLongAlarmActive(context)) {
			DeviceStatus.logEvent(1,
					String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
					"Long Alarm is seen as SET ", context);
		} else {
			DeviceStatus.logEvent(1,
					String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "InitAsync",
					"Long Alarm is seen as UNSET. It will try to set one more time ", context);

			setLongAlarm(true);
		}

	}

}

/*
 * Asks the back end whether the device's alarms should be reset and acts on the answer, off the
 * main thread. The constructor reads the back-end base URL from the shared settings;
 * doInBackground runs performResetRequest, which builds a GET URL with the session id, reads the
 * body, parses it as a JSON object and hands it to handleResetResponse. That method stops or
 * restarts alarms through AlarmController according to reset_id and returns the code, where 2
 * means no change or failure. On an error status or a failed request the URL is handed to a
 * BackgroundRequestTask of type 7.
 */
package zenrelor.dtest.indoor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.AlarmController;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class AlarmResetTask extends AsyncTask {
	String baseUrl;
	Context context;

	/**
	 * Creates the shared DeviceStatus.settings if no one has yet, then reads the base URL once, so
	 * a later change to the back-end setting does not reach this instance.
	 */
	public AlarmResetTask(Context context) {
		this.context = context;
		if (DeviceStatus.settings == null)
		{
			DeviceStatus.settings = new SettingsStore(context);
		}
		this.baseUrl = DeviceStatus.settings.getBackEndServer();
	}

	// reset_id 0 stops the alarm, 1 restarts it, anything else (default 2) leaves it as it is
	private int handleResetResponse(JSONObject obj) {
		int alarmReset = 2;
		if (obj != null) {
			try {
				// getInt throws when reset_id is missing or not a number, which logs and returns
				// the default 2 without touching alarms.
				alarmReset = obj.getInt("reset_id");
			} catch (Exception e) {
				// The log entry carries a line number taken from the current stack trace, turned
				// into a string.
				DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread()
						.getStackTrace()[2].getLineNumber()), "Alarm Reset Call",
						"reset_id can not be retrieved.", context);
				return alarmReset;
			}
			try {
				if (alarmReset == 0) {
					new AlarmController(context).stopAlarms();
					DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread()
							.getStackTrace()[2].getLineNumber()),
							"Alarm Reset Call",
							"alarm stop since is_reset 0", context);
					return alarmReset;
				}
				if (alarmReset == 1) {
					new AlarmController(context).restartAlarms();
					DeviceStatus
							.logEvent(1, String.valueOf(Thread.currentThread()
									.getStackTrace()[2].getLineNumber()),
									"Alarm Reset Call",
									"alarm restart since is_reset 2",
									context);
					return alarmReset;
				}
				DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread()
						.getStackTrace()[2].getLineNumber()),
						"Alarm Reset Call", "alarm do nothing since is_reset 2",
						context);
			} catch (Exception e) {
				// A stop or restart that throws is logged with its exception text and not retried
				// here.
				DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread()
						.getStackTrace()[2].getLineNumber()),
						"Alarm Reset Call", "alarm can not be reset since : " + e.toString(), context);
				alarmReset = 2;
			}

		}
		// A null response, or a stop or restart that threw, also lands here and returns 2.
		return alarmReset;
	}

	private Integer performResetRequest() {
		int alarmResetResult = 2;
		InputStream response = null;
		HttpURLConnection connection = null;
		boolean queued = false;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(this.baseUrl);
			builder.append(AppConfig.isResetPath);
			// Example: a session id of "abc" gives base + isResetPath + "sid=abc".
			builder = builder.append("sid=" + DeviceStatus.encode(DeviceStatus.settings.getSessionId()));

			try {
				// Every substring null, for example from a null base URL or session value joined
				// into the text, becomes none; a URL still unusable then throws and is handled by
				// the catch below.
				String url = builder.toString().replace("null", "none");

				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("GET");
				// A plain GET with no request body; the response is read as input.
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.connect();

				// Status codes below 400 read the body; 400 and up read the error stream and queue
				// a BackgroundRequestTask of type 7 with the URL, which the catch below then does
				// not queue again.
				if (connection.getResponseCode() < 400) {
					DeviceStatus.logEvent(3,
					          String.valueOf(Thread.currentThread()
					            .getStackTrace()[2].getLineNumber()),
					          "Alarm Reset Call", "Status : Ok.HttpRequest", this.context);
					response = connection.getInputStream();
				} else {
					DeviceStatus.logEvent(1,
				          String.valueOf(Thread.currentThread()
				            .getStackTrace()[2].getLineNumber()),
				          "Alarm Reset Call", "Status : Not.HttpRequest", this.context);
					response = connection.getErrorStream();
					// Set before queueing so the catch below does not queue the same URL a second
					// time if reading this error body fails.
					queued = true;
					try {
			      		new BackgroundRequestTask(this.context, 7).execute(new String[]{url});
			      	} catch (Exception e) {}
				}

				// getErrorStream can give null when there is no error body; the reader then
				// throws, and the catch below falls back to 2 without queueing again.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response));

				String result = "";

				String line = "";



				while ((line = reader.readLine()) != null) {
					// Lines are joined with no separator, which JSON parsing does not need.
					result+= line;
				}

				JSONTokener parser = new JSONTokener(result);
				// A reply that is a JSON array, a bare value or empty fails this cast or parse and
				// is handled by the catch below.
				JSONObject responseJson = (JSONObject) parser.nextValue();

				alarmResetResult = this.handleResetResponse(responseJson);
			} catch (Exception e) {
				DeviceStatus.logEvent(3,
				          String.valueOf(Thread.currentThread()
				            .getStackTrace()[2].getLineNumber()),
				          "Alarm Reset Call", "error in http request since : "+e.toString(), this.context);
				try {
					// Rebuilds the same URL from the builder, since url is out of scope here.
					if (!queued) new BackgroundRequestTask(this.context, 7).execute(new String[]{builder.toString().replace("null", "none")});
				} catch (Exception ex) {}
				// On any request or parse failure the URL is queued, unless the error status
				// already queued it, and the result falls back to 2.
				alarmResetResult = this.handleResetResponse(null);
			} finally {
				// Runs on success and failure alike, closing whichever stream was opened and then
				// dropping the connection.
				if (response != null) {
					try {
						response.close();
					} catch (IOException e) {
						DeviceStatus
								.logEvent(
										1,
										String.valueOf(Thread.currentThread()
												.getStackTrace()[2].getLineNumber()),
										"Alarm Reset Call",
										"error in closing stream "
												+ e.toString(), context);
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}

		} catch (Exception e) {
			// Catches failures outside the request itself, such as while building the query or
			// thrown from the inner handlers, and reports 2.
			DeviceStatus.logEvent(1,
			          String.valueOf(Thread.currentThread()
			            .getStackTrace()[2].getLineNumber()),
			          "Alarm Reset Call", "error in http request since : "+e.toString(), this.context);
			alarmResetResult = 2;
		}
		return alarmResetResult;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// The int result is boxed to Integer; onPostExecute does nothing with it beyond the
		// superclass call.
		return performResetRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

}

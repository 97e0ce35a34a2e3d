package zenrelor.dtest.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zenrelor.dtest.prefs.SettingsStore;

/**
 * Queue of requests that could not be sent. Each payload is kept base64-encoded in
 * filesDir/base64(name)/epoch.txt (as CrashHandler keeps traces) and, while a network is up, every
 * kept file is sent to its cached path as data=...&ts=... and deleted once the server takes it.
 * Types: 1 find-mall query, 2 Wi-Fi find-mall query, 3 indoor query, 4 beacon scan query, 5 crash
 * trace, 6 error report query, 7 whole failed URL.
 */
public final class BackgroundRequestTask extends AsyncTask {

    /**
     * Type n uses NAMES[n-1] and PATHS[n-1]. Both arrays must keep the same order as the type list
     * above.
     */
    static final String[] NAMES = {AppConfig.cachedFindMallName, AppConfig.cachedWifiFindMallName,
            AppConfig.cachedIndoorLocationName, AppConfig.cacheScanResultName, AppConfig.stackTraceName,
            AppConfig.errorInfoName, AppConfig.unsendRequestName};
    static final String[] PATHS = {AppConfig.cachedFindMallPath, AppConfig.cachedWifiFindMallPath,
            AppConfig.cachedIndoorLocationPath, AppConfig.cachedScanResultPath, AppConfig.tracePath,
            AppConfig.cachedErrorReportingPath, AppConfig.unsendRequestPath};

    Context context;
    int type;

    public BackgroundRequestTask(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    private File folder(int type) {
        // The folder name is base64 URL-safe and unwrapped, so it holds no slash or newline.
        return new File(context.getFilesDir(), DeviceStatus.base64Encode(NAMES[type - 1]));
    }

    private boolean send(int type, String encoded, String ts) {
        HttpURLConnection connection = null;
        try {
            // Types 5 and 6 go to the error server; all other types go to the back end.
            String server = type == 5 || type == 6 ? DeviceStatus.settings.getErrorReportingServer()
                    : DeviceStatus.settings.getBackEndServer();
            connection = (HttpURLConnection) new URL(server + PATHS[type - 1] + "data="
                    + DeviceStatus.encode(encoded) + "&ts=" + ts).openConnection();
            connection.setConnectTimeout(10000);
            return connection.getResponseCode() < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        String[] payloads = (String[]) params;
        // Without a context there is no files dir, so a payload that fails to send is lost.
        if (context == null) {
            // no place to keep them: one attempt only
            for (String payload : payloads) {
                send(type, DeviceStatus.base64Encode(payload), String.valueOf(DeviceStatus.currentEpochSeconds()));
            }
            return null;
        }
        if (DeviceStatus.settings == null) {
            DeviceStatus.settings = new SettingsStore(context);
        }
        // One lock for all instances means writing and sending never overlap. Two tasks therefore
        // cannot send and delete the same file twice.
        synchronized (BackgroundRequestTask.class) {
            for (String payload : payloads) {
                try {
                    File dir = folder(type);
                    dir.mkdirs();
                    long ts = DeviceStatus.currentEpochSeconds();
                    File file = new File(dir, ts + ".txt");
                    // A second payload in the same second does not overwrite the first. For
                    // example, 1234.txt is followed by 1234_1.txt, then 1234_2.txt.
                    for (int i = 1; file.exists(); i++) {
                        file = new File(dir, ts + "_" + i + ".txt");
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(DeviceStatus.base64Encode(payload).getBytes());
                    }
                } catch (Exception e) {
                }
            }
            // Offline, the payloads are only kept on disk, and the queue waits for the next call
            // made while a network is up.
            if (!DeviceStatus.settings.isWifiConnected() && !DeviceStatus.settings.isMobileConnected()) {
                return null;
            }
            for (int t = 1; t <= NAMES.length; t++) {
                File[] files = folder(t).listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                        // Only the first line is read, which is enough because NO_WRAP base64 has
                        // no newlines. The ts is the name before "." or "_", so "1234_2.txt" gives
                        // "1234". A file is deleted only after a status below 400; otherwise it
                        // stays for the next run.
                        if (send(t, reader.readLine(), file.getName().replaceAll("[._].*", ""))) {
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }
}

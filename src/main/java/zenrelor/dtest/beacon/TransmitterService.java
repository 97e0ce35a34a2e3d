/*
 * Advertises this device as a BLE beacon whose UUID rotates through five configured values.
 * onStartCommand checks the network and starts a BeaconInfoTask with this service as its callback;
 * onSuccess goes on only if the static beaconInfo is set, and onFailure stops the service.
 * changeUuid stops any running advertisement, reads the stored index, builds a 24-byte
 * manufacturer payload for the next UUID and starts advertising, then schedules uuidChangeTask
 * after the short sleep. The stored index in settings carries the rotation between calls.
 * onDestroy stops advertising, cancels the pending change and resets the index to "1".
 */
package zenrelor.dtest.beacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.CrashHandler;
import zenrelor.dtest.utils.DeviceStatus;

public class TransmitterService extends Service implements BeaconInfoCallback
{
    /**
     * Static, so the configuration is shared by every instance and outlives a single service run
     * within the process; changeUuid reads all its fields.
     */
    static BeaconConfig beaconInfo;

    protected final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    Context context;
    BluetoothAdapter bluetoothAdapter;
    BluetoothLeAdvertiser advertiser;
    BeaconInfoCallback listener;
    AdvertiseData advertiseData;
    AdvertiseSettings advertiseSettings;

    /**
     * Holds the literal "null" until changeUuid first runs, then the stored index as a numeric
     * string.
     */
    private String currentUuidIndex;
    final Handler handler;
    private Runnable uuidChangeTask;

    /**
     * The same instance must be passed to both startAdvertising and stopAdvertising, since the
     * advertiser matches an advertisement by its callback.
     */
    protected AdvertiseCallback advertiseCallback;

    public TransmitterService()
    {
        this.context = this;
        this.listener = this;
        this.currentUuidIndex = "null";
        this.handler = new Handler();

        this.advertiseCallback = new TransmitterAdvertiseCallback(this);

        // Posted by changeUuid after each advertising attempt and removed in onDestroy.
        this.uuidChangeTask = new TransmitterRetryTask(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        if (DeviceStatus.settings == null)
        {
            DeviceStatus.settings = new SettingsStore(this);
        }

        if (AppConfig.enableStackTrace)
        {
            // CrashHandler is installed only when a default handler is already set.
            if (Thread.getDefaultUncaughtExceptionHandler() != null)
            {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
            }
        }

        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "On Create", context);
    }

    @Override
    public void onDestroy()
    {
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "On Destroy", context);

        super.onDestroy();

        if (DeviceStatus.settings == null)
        {
            DeviceStatus.settings = new SettingsStore(context);
        }

        // Cleared before stopping, so the flag reads false even when the stop below fails.
        DeviceStatus.settings.setBeaconEmitting(false);

        try
        {
            // getBluetoothLeAdvertiser needs the adapter on; with it off nothing is advertising,
            // so it is not switched on just to stop.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            advertiser.stopAdvertising(advertiseCallback);
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "ONDESTROY", context);
        }
        catch (Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "can not stop advertising since : " + ex.toString(), context);
        }

        try
        {
            handler.removeCallbacks(uuidChangeTask);
        }
        catch (Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "error in clear post delayed task since : " + ex.toString(), context);
        }

        try
        {
            // Stored index "1" makes the next changeUuid advertise uuid2, since 1 % 5 + 1 is 2.
            DeviceStatus.settings.setCurrentUuid("1");
        }
        catch (Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "error in setting to first uuid since : " + ex.toString(), context);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "service started", context);

        if (DeviceStatus.settings == null)
        {
            DeviceStatus.settings = new SettingsStore(this);
        }

        if (!DeviceStatus.settings.isMobileConnected() && !DeviceStatus.settings.isWifiConnected())
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "service will be killed by itself since there is no active internet connection", context);

            // The method still returns START_STICKY below; no beacon config is requested in this
            // case.
            stopSelf();
        }
        else
        {
            // Passes listener, which is this service, as the BeaconInfoCallback whose onSuccess
            // and onFailure are implemented below.
            new BeaconInfoTask(context, DeviceStatus.settings.getSessionId(), DeviceStatus.settings.getMallId(), listener).execute();
        }

        return START_STICKY;
    }

    /**
     * Packs a 24-byte payload: [0..1] header bytes, [2..17] UUID big-endian, [18..19] major,
     * [20..21] minor, [22] txPower, [23] always 0.
     */
    private void buildAdvertiseData(String uuid, String major2B, String major1B, String minor2B, String minor1B, String txPower, int manufacturerId, String headerPart1, String headerPart2)
    {
        try
        {
            AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();

            ByteBuffer manufacturerData = ByteBuffer.allocate(24);

            // A malformed UUID string throws here; the catch logs it and advertiseData keeps
            // whatever it held before, which the later startAdvertising still uses.
            UUID proUuid = UUID.fromString(uuid);

            ByteBuffer bb = ByteBuffer.wrap(new byte[16]);

            // The most and then the least significant 64 bits, written big-endian, give the UUID's
            // 16 bytes in their printed order.
            bb.putLong(proUuid.getMostSignificantBits());

            bb.putLong(proUuid.getLeastSignificantBits());

            byte[] uuidBytes = bb.array();

            // Only the low byte of each number is kept: "300" becomes 0x2C (44). The header parts
            // have no empty check, so an empty value throws and the whole payload is skipped.
            manufacturerData.put(0, intToBytes(Integer.valueOf(headerPart1))[3]);

            manufacturerData.put(1, intToBytes(Integer.valueOf(headerPart2))[3]);

            for (int i = 2; i <= 17; i++)
            {
                manufacturerData.put(i, uuidBytes[i - 2]);
            }

            // major1B goes at 18 and major2B at 19; minor1B goes at 20 and minor2B at 21. An empty
            // string writes a zero byte instead of failing.
            if (major1B.getBytes().length > 0)
            {
                manufacturerData.put(18, intToBytes(Integer.valueOf(major1B))[3]);
            }
            else
            {
                manufacturerData.put(18, (byte)0);
            }

            if (major2B.getBytes().length > 0)
            {
                manufacturerData.put(19, intToBytes(Integer.valueOf(major2B))[3]);
            }
            else
            {
                manufacturerData.put(19, (byte)0);
            }

            if (minor1B.getBytes().length > 0)
            {
                manufacturerData.put(20, intToBytes(Integer.valueOf(minor1B))[3]);
            }
            else
            {
                manufacturerData.put(20, (byte)0);
            }

            if (minor2B.getBytes().length > 0)
            {
                manufacturerData.put(21, intToBytes(Integer.valueOf(minor2B))[3]);
            }
            else
            {
                manufacturerData.put(21, (byte)0);
            }

            if (txPower.getBytes().length > 0)
            {
                // The low byte of a negative value is its two's complement, so "-59" is written as
                // 0xC5.
                manufacturerData.put(22, intToBytes(Integer.valueOf(txPower))[3]);
            }
            else
            {
                manufacturerData.put(22, (byte)0);
            }

            // The payload is keyed by manufacturerId; the built AdvertiseData replaces the field
            // only when every step above succeeded.
            advertiseDataBuilder.addManufacturerData(manufacturerId, manufacturerData.array());

            advertiseData = advertiseDataBuilder.build();
        }
        catch (Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "error in setting advertising data since : " + ex.toString(), context);
        }
    }

    private static byte[] intToBytes(int i)
    {
        // DataOutputStream writes the int as four big-endian bytes, so callers take index 3 for
        // the low byte; for example, 2 gives {0,0,0,2}.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        DataOutputStream dos;

        try
        {
            dos = new DataOutputStream(bos);
            dos.writeInt(i);
            dos.flush();
        }
        catch (Exception e)
        {

        }

        return bos.toByteArray();
    }

    private boolean setBluetoothEnabled(boolean enabled)
    {
        // Returns true when no change is needed or the setting forbids one; otherwise it returns
        // the result of enable or disable, which only says whether the request was accepted, not
        // that the adapter has switched.
        boolean isSuccess = true;

        boolean isEnabled = bluetoothAdapter.isEnabled();

        if (enabled && !isEnabled)
        {
            // The adapter is switched only when the stored turn-on setting is "1"; the flag
            // records whether this code changed it.
            if (DeviceStatus.settings != null && DeviceStatus.settings.getTurnOnBluetooth().equals("1"))
            {
                DeviceStatus.settings.setBluetoothSetByUs(true);
                isSuccess = bluetoothAdapter.enable();
            }
        }
        else if (!enabled && isEnabled)
        {
            if (DeviceStatus.settings != null && DeviceStatus.settings.getTurnOnBluetooth().equals("1"))
            {
                DeviceStatus.settings.setBluetoothSetByUs(false);
                isSuccess = bluetoothAdapter.disable();
            }
        }

        return isSuccess;
    }

    /**
     * Polls every 300 ms, re-requesting the change each time. Returns once the adapter reports
     * enabled, or at once when the stored setting does not let it switch the adapter on.
     */
    private void enableBluetoothAndWait(Boolean val)
    {
        // Blocks the calling thread until the adapter is on; changeUuid calls this before asking
        // for the advertiser.
        setBluetoothEnabled(val);

        while (!bluetoothAdapter.isEnabled() && DeviceStatus.settings != null && DeviceStatus.settings.getTurnOnBluetooth().equals("1"))
        {
            try
            {
                Thread.currentThread().sleep(300);

                setBluetoothEnabled(val);
            }
            catch (InterruptedException ex)
            {
                // An interrupt is printed and ignored, and polling continues.
                ex.printStackTrace();
            }
        }
    }

    final void changeUuid()
    {
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "Post delayed task is triggered to change uuid. It will change uuid", context);

        try
        {
            // On the first call the field still holds the constructor's "null" literal and becomes
            // "0". If the block throws before the stored index is read, the rotation lands on the
            // first UUID.
            if (currentUuidIndex == "null")
            {
                currentUuidIndex = "0";
            }

            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();

            advertiser.stopAdvertising(advertiseCallback);

            currentUuidIndex = DeviceStatus.settings.getCurrentUuid();
        }
        catch (Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "error in stopping advertising data. It can not be stopped or an error if there is no advertising. But since : " + ex.toString(), context);
        }

        try
        {
            // The default adapter is fetched fresh on each call, before the radio is switched on
            // and the advertiser obtained.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            enableBluetoothAndWait(true);

            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();

            if (currentUuidIndex == "null")
            {
                currentUuidIndex = "0";
            }

            // Cycles through 1..5: stored "3" gives 3 % 5 + 1 = 4, so uuid4 is advertised and "4"
            // is stored, while "5" wraps to 1. A non-numeric index throws here and skips this
            // round's advertising.
            int choosen = Integer.valueOf(currentUuidIndex) % 5 + 1;

            if (choosen == 1)
            {
                DeviceStatus.settings.setCurrentUuid("1");

                buildAdvertiseData(beaconInfo.uuid1, beaconInfo.major2B, beaconInfo.major1B, beaconInfo.minor2B, beaconInfo.minor1B, beaconInfo.txPower, beaconInfo.manufacturerId, beaconInfo.firstByte, beaconInfo.secondByte);
            }
            else if (choosen == 2)
            {
                DeviceStatus.settings.setCurrentUuid("2");

                buildAdvertiseData(beaconInfo.uuid2, beaconInfo.major2B, beaconInfo.major1B, beaconInfo.minor2B, beaconInfo.minor1B, beaconInfo.txPower, beaconInfo.manufacturerId, beaconInfo.firstByte, beaconInfo.secondByte);
            }
            else if (choosen == 3)
            {
                DeviceStatus.settings.setCurrentUuid("3");

                buildAdvertiseData(beaconInfo.uuid3, beaconInfo.major2B, beaconInfo.major1B, beaconInfo.minor2B, beaconInfo.minor1B, beaconInfo.txPower, beaconInfo.manufacturerId, beaconInfo.firstByte, beaconInfo.secondByte);
            }
            else if (choosen == 4)
            {
                DeviceStatus.settings.setCurrentUuid("4");

                buildAdvertiseData(beaconInfo.uuid4, beaconInfo.major2B, beaconInfo.major1B, beaconInfo.minor2B, beaconInfo.minor1B, beaconInfo.txPower, beaconInfo.manufacturerId, beaconInfo.firstByte, beaconInfo.secondByte);
            }
            else if (choosen == 5)
            {
                DeviceStatus.settings.setCurrentUuid("5");

                buildAdvertiseData(beaconInfo.uuid5, beaconInfo.major2B, beaconInfo.major1B, beaconInfo.minor2B, beaconInfo.minor1B, beaconInfo.txPower, beaconInfo.manufacturerId, beaconInfo.firstByte, beaconInfo.secondByte);
            }
            else
            {
                // Reached only when the remainder is below zero, as for a negative stored index:
                // "-3" gives -3 % 5 + 1 = -2.
                DeviceStatus.settings.setCurrentUuid("5");

                buildAdvertiseData(beaconInfo.uuid1, beaconInfo.major2B, beaconInfo.major1B, beaconInfo.minor2B, beaconInfo.minor1B, beaconInfo.txPower, beaconInfo.manufacturerId, beaconInfo.firstByte, beaconInfo.secondByte);
            }

            // Mode and power level come from the config unchanged and must be valid
            // AdvertiseSettings constants; otherwise the builder throws, the catch logs it and
            // nothing is advertised this round.
            int advertiseMode = beaconInfo.advertiseMode;

            int txPowerLevel = beaconInfo.txPowerLevel;

            AdvertiseSettings.Builder advertiseSettingsBuilder = new AdvertiseSettings.Builder();
            advertiseSettingsBuilder.setAdvertiseMode(advertiseMode);
            // Non-connectable with timeout 0, which means no time limit; the advertisement runs
            // until the next rotation or onDestroy stops it.
            advertiseSettingsBuilder.setConnectable(false);
            advertiseSettingsBuilder.setTimeout(0);
            advertiseSettingsBuilder.setTxPowerLevel(txPowerLevel);
            advertiseSettings = advertiseSettingsBuilder.build();

            advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
        }
        catch (Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "erron in advertising data since : " + ex.toString(), context);
        }

        // This and the rescheduling below sit outside the try blocks, so a failed advertisement
        // still leads to the next rotation.
        String sleepTime = DeviceStatus.settings.getShortSleep();

        // The comparison is by reference, so the fallback to AppConfig.shortSleepTime applies when
        // the setting returns the "null" literal itself.
        if (sleepTime == "null")
        {
            sleepTime = String.valueOf(AppConfig.shortSleepTime);
        }

        if (uuidChangeTask == null)
        {
            // If the field was cleared, a TransmitterStopTask takes its place as the scheduled
            // task.
            uuidChangeTask = new TransmitterStopTask(this);
        }

        try
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "Post delayed task is set to change uuid", context);

            // postDelayed takes milliseconds, so the sleep value is read as ms. A non-numeric
            // value throws, is logged, and the rotation stops. A change still pending (from an
            // earlier start) is dropped, so one rotation runs.
            handler.removeCallbacks(uuidChangeTask);
            handler.postDelayed(uuidChangeTask, Integer.valueOf(sleepTime));
        }
        catch (Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "error in post delayed task since : " + ex.toString(), context);
        }
    }

    @Override
    public final void onSuccess()
    {
        // Without a config there is nothing to advertise, so the service stops itself.
        if (beaconInfo != null)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "getBeaconInfo is over", context);

            changeUuid();
        }
        else
        {
            stopSelf();
        }
    }

    @Override
    public final void onFailure()
    {
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNT", "Error in GET BN INFO", context);

        // A failed config fetch ends the service, and onDestroy then resets the stored state.
        stopSelf();
    }
}

/*
 * Receives the outcome of starting BLE advertising for a TransmitterService and records it in the
 * shared settings store as the beacon-emitting flag: false on failure, true on success. Both paths
 * log through DeviceStatus.logEvent with the transmitter's context and create the store from that
 * context if it does not yet exist. Other code reading the emitting flag therefore reflects the
 * latest start attempt, whichever way it ended.
 */
package zenrelor.dtest.beacon;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.DeviceStatus;

final class TransmitterAdvertiseCallback extends AdvertiseCallback {

    final TransmitterService transmitter;

    TransmitterAdvertiseCallback(TransmitterService transmitter) {
        this.transmitter = transmitter;
    }


    // called when failed
    @Override
    public void onStartFailure(int errorCode) {
        // The numeric error code is logged as given, not mapped to an AdvertiseCallback constant
        // name.
        DeviceStatus.logEvent(1, String.valueOf(Thread
                .currentThread().getStackTrace()[2].getLineNumber()),
                "BNT", "Error with " + String.valueOf(errorCode),this.transmitter.context);
        // As on the success path, the settings store is created here if nothing has created it yet.
        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(this.transmitter.context);
        DeviceStatus.settings.setBeaconEmitting(false);
    }

    // called when successful
    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        DeviceStatus.logEvent(1, String.valueOf(Thread
                .currentThread().getStackTrace()[2].getLineNumber()),
                "BNT", "Succesfull",this.transmitter.context);
        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(this.transmitter.context);
        DeviceStatus.settings.setBeaconEmitting(true);
        // Logs the settings the Bluetooth stack actually applied, which may differ from those
        // requested.
        DeviceStatus.logEvent(1, String.valueOf(Thread
                .currentThread().getStackTrace()[2].getLineNumber()),
                "BNT", settingsInEffect.toString(),this.transmitter.context);
    }

}

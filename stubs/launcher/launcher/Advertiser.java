// The start command's Bluetooth LE advertiser (a Robolectric shadow): Robolectric's, which lets the
// platform's advertiser run and report each start, keeping besides the data of each advertisement that
// is on, by its callback, for the launcher to print (Robolectric's keeps the last data only).
package launcher;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(value = BluetoothLeAdvertiser.class, minSdk = 26)
public class Advertiser extends ShadowBluetoothLeAdvertiser {

    /** The advertisements on, by callback. */
    static final Map<AdvertiseCallback, AdvertiseData> ON = new LinkedHashMap<>();

    @RealObject
    private BluetoothLeAdvertiser advertiser;

    @Override
    @Filter(order = Filter.Order.AFTER)
    protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
        super.startAdvertising(settings, data, callback);
        // the platform's advertiser keeps the advertisements it started, by callback
        if (ReflectionHelpers.<Map<?, ?>>getField(advertiser, "mLegacyAdvertisers").containsKey(callback)) {
            ON.put(callback, data);
        }
    }

    @Filter(order = Filter.Order.AFTER)
    protected void stopAdvertising(AdvertiseCallback callback) {
        ON.remove(callback);
    }
}

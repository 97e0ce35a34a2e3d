// The start command's Bluetooth LE advertiser (a Robolectric shadow): Robolectric's, which lets the
// platform's advertiser run and report each start, noting besides each advertisement started or
// stopped (its iBeacon's UUID, major and minor) for the launcher to print (Robolectric's keeps the
// last data only).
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Implements(value = BluetoothLeAdvertiser.class, minSdk = 26)
public class Advertiser extends ShadowBluetoothLeAdvertiser {

    /** The advertisements on, by callback. */
    private static final Map<AdvertiseCallback, AdvertiseData> ON = new LinkedHashMap<>();
    /** The starts and stops the launcher has not printed yet. */
    static final List<String> CHANGES = new ArrayList<>();

    @RealObject
    private BluetoothLeAdvertiser advertiser;

    @Override
    @Filter(order = Filter.Order.AFTER)
    protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
        super.startAdvertising(settings, data, callback);
        // the platform's advertiser keeps the advertisements it started, by callback
        if (ReflectionHelpers.<Map<?, ?>>getField(advertiser, "mLegacyAdvertisers").containsKey(callback)) {
            ON.put(callback, data);
            CHANGES.add("--- advertising: " + beacon(data));
        }
    }

    @Filter(order = Filter.Order.AFTER)
    protected void stopAdvertising(AdvertiseCallback callback) {
        AdvertiseData data = ON.remove(callback);
        if (data != null) {
            CHANGES.add("--- advertising stopped: " + beacon(data));
        }
    }

    /** An iBeacon advertisement's UUID, major and minor, from its manufacturer data (type, length, UUID, ...). */
    private static String beacon(AdvertiseData data) {
        ByteBuffer bytes = ByteBuffer.wrap(data.getManufacturerSpecificData().valueAt(0));
        return new UUID(bytes.getLong(2), bytes.getLong(10)) + " major " + (bytes.getShort(18) & 0xFFFF)
                + " minor " + (bytes.getShort(20) & 0xFFFF);
    }
}

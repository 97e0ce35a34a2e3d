// An example of the device-id library, which nothing in the app calls: creates the provider with the key
// of -Dkey (base64) on a Robolectric device and prints the id it gives twice (random padding makes each
// different), then the code it gives for an empty key. Run: mvn -q -B test -Dtest=DeviceIdExample -Dkey=BASE64
package launcher;

import android.app.Application;
import android.content.Context;

import com.google.deviceid.AdvertisingIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdExample {

    @Test
    public void deviceId() {
        Context context = RuntimeEnvironment.getApplication();
        AdvertisingIdProvider provider = AdvertisingIdProvider.create(System.getProperty("key", ""), context);
        System.out.println("device id: " + provider.getDeviceId(context));
        System.out.println("device id: " + provider.getDeviceId(context));
        System.out.println("empty key: " + AdvertisingIdProvider.create("", context).getDeviceId(context));
    }
}

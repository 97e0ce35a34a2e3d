package com.garrinix.carbon.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.garrinix.carbon.activity.CarbonStartTest;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import selsano.view.model.response.Push;

@RunWith(RobolectricTestRunner.class)
@Config(application = CarbonStartTest.App.class)
public class CarbonNotificationOpenedHandlerTest {

    private Push opened;

    @Test
    public void dataPushIsParsedWithItsDataOverThePayloadAndAPlainOneOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OneSignal.startInit(app).setNotificationOpenedHandler(new CarbonNotificationOpenedHandler<Push>(app) {
            @Override protected Class<Push> getPushInterfaceClass() {
                return Push.class;
            }

            @Override protected void openMainActivity(Context context, Push pushData) {
                opened = pushData;
            }
        }).init();

        OneSignal.handleNotificationOpened(new JSONObject("{\"title\":\"Payload\",\"body\":\"Read it\","
                + "\"additionalData\":{\"id\":\"A-1\",\"type\":\"gallery\",\"title\":\"Data\"}}"));
        assertEquals("A-1", opened.getId());
        assertEquals("gallery", opened.getType());
        assertEquals("Data", opened.getTitle());
        assertEquals("Read it", opened.getBody());

        opened = null;
        OneSignal.handleNotificationOpened(new JSONObject("{\"title\":\"Hello\"}"));
        assertNull(opened);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("selsano.view.activity.SplashActivity", launch.getComponent().getClassName());
        assertEquals("Hello", new JSONObject(launch.getStringExtra("push_data")).getString("title"));
    }
}

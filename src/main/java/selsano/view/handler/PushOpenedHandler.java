/*
 * Connects the app's push model to notification-open handling. It names Push as the push class.
 * When the main screen should open, it casts the received push to Push and passes it to
 * MainActivity.start.
 */
package selsano.view.handler;

import android.content.Context;

import com.garrinix.carbon.network.model.CarbonPushInterface;
import com.garrinix.carbon.push.CarbonNotificationOpenedHandler;

import selsano.view.activity.MainActivity;
import selsano.view.model.response.Push;

public final class PushOpenedHandler extends CarbonNotificationOpenedHandler {
    public PushOpenedHandler(Context context) {
        super(context);
    }

    @Override
    protected Class<Push> getPushInterfaceClass() {
        return Push.class;
    }

    @Override
    protected void openMainActivity(Context context, CarbonPushInterface pushInterface) {
        MainActivity.start(context, (Push) pushInterface);
    }
}

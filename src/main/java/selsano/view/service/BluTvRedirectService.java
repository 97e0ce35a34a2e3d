package selsano.view.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.List;

import selsano.view.core.SelsanoApp;
import selsano.view.model.raw.Property;
import selsano.view.model.response.BluTvItem;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * This service looks up the episode redirect count of the item id it is started with and broadcasts it
 */
public class BluTvRedirectService extends Service {

    /**
     * Shared filter so the receivers match the action that createRedirectIntent broadcasts.
     */
    private static final IntentFilter redirectFilter = new IntentFilter("selsano.view.BLU_TV_REDIRECTION");

    public static void registerRedirectReceiver(Activity activity, BroadcastReceiver broadcastReceiver) {
        if (activity != null) {
            // From SDK 33 a runtime receiver says whether other apps may reach it (required at 34).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(broadcastReceiver, redirectFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(broadcastReceiver, redirectFilter);
            }
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, so
     * repeated or unpaired calls are swallowed.
     */
    public static void unregisterRedirectReceiver(Activity activity, BroadcastReceiver broadcastReceiver) {
        if (activity != null) {
            try {
                activity.unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                //ignore
            }
        }
    }


    /**
     * The id travels as the "id" extra and is read back in onStartCommand.
     */
    public static void startRedirect(Context context, String id) {
        Intent intent = new Intent(context, BluTvRedirectService.class);
        intent.putExtra("id", id);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The service is not restarted without its intent (START_NOT_STICKY below), so this is
        // always the intent from startRedirect.
        final String id = intent.getStringExtra("id");
        //call the endpoint that return the redirect episode count associate to the video id
        SelsanoApp.getApp().obtainNetworkManager().getFeedApi().getBluTvItem(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BluTvItem>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Stops the service on failure, so nothing is broadcast and no count is
                        // saved.
                        stopSelf();
                    }

                    @Override
                    public void onNext(BluTvItem item) {

                        //the redirect episode count is inside the properties
                        Property redirectProperty = null;
                        List<Property> properties = item.getProperties();

                        if (properties != null) {

                            for (Property property : properties) {
                                // Only the first property with this name counts.
                                if (TextUtils.equals(property.getName(), "EpisodeRedirectBLU")) {
                                    redirectProperty = property;
                                    break;
                                }
                            }
                        }

                        //retrieve the episode count, 0 (no redirect) when the item has none
                        int redirectEpisodeCount = redirectProperty == null ? 0 : Integer.valueOf(redirectProperty.getValue());
                        //store the episode count for this id
                        SelsanoApp.getApp().putIndex(id, redirectEpisodeCount);

                        //send broadcast to indicate to the application that redirect has been done
                        sendBroadcast(createRedirectIntent(id, redirectEpisodeCount));
                        // Each completed lookup stops the service.
                        stopSelf();
                    }
                });

        return START_NOT_STICKY;
    }

    /**
     * Receivers read "id" and "redirect_episode_count" from this intent.
     */
    static Intent createRedirectIntent(String id, int redirectCount) {
        Intent intent = new Intent("selsano.view.BLU_TV_REDIRECTION");
        intent.putExtra("id", id);
        intent.putExtra("redirect_episode_count", redirectCount);
        return intent;
    }
}

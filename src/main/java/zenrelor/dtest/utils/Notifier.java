package zenrelor.dtest.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import zenrelor.dtest.indoor.HttpGetTask;

public class Notifier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String commerceUrl = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                commerceUrl = bundle.getString("commerceUrl");
            } catch (Exception ex) {
            }

            new HttpGetTask(context, commerceUrl).execute();
            try {
                Uri webpage = Uri.parse(bundle.getString("deepLink"));
                Intent webIntent = new Intent();
                webIntent.setAction(Intent.ACTION_VIEW);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webIntent.setData(webpage);
                context.startActivity(webIntent);
            } catch (Exception ex) {
            }
        }
    }


}

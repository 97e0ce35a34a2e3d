package zenrelor.dtest.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.services.WebViewActivity;

public final class NotificationHelper
{

    public NotificationHelper(){
    }

    private final int notificationId = 761;
    private final String defaultTitle = "You've unseen messages";

    public static void showNotification(Context context, String title, String content, String commerceUrl)
    {
        if(SdkLogger.settings == null){
            SdkLogger.settings = new SettingsStore(context);
        }

       String deepLink = SdkLogger.settings.getDeepLink();

    NotificationCompat.Builder  notificationBuilder = null;

        SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication Creation is started", context);

        if(title == null || title.equals("null")){
            SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication title not null", context);
            if (SdkLogger.settings.getNotificationIcon() == -911)
            {
                SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication icon is  null", context);

            }else{
                SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication icon is not  null", context);

                try
                {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SdkLogger.settings.getNotificationIcon());
                    notificationBuilder = new NotificationCompat.Builder(context)
                            .setLargeIcon(bmp)
                            .setSmallIcon(SdkLogger.settings.getNotificationSmallIcon())
                            .setContentTitle("You've unseen messages")
                            .setContentText(content);
                }catch (Exception exx){
                    try {
                        notificationBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(SdkLogger.settings.getNotificationIcon())
                                .setContentTitle("You've unseen messages")
                                .setContentText(content);
                    }catch (Exception e2){
                    }
                }

            }
        }else{
            if (SdkLogger.settings.getNotificationIcon() == -911)
            {
                SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication icon is  null", context);
            }else{
                SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication icon is not  null", context);


                try {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SdkLogger.settings.getNotificationIcon());
                    //Create the notification object
                    notificationBuilder = new NotificationCompat.Builder(context)
                            .setLargeIcon(bmp)
                            .setSmallIcon(SdkLogger.settings.getNotificationSmallIcon())
                            .setContentTitle(SdkLogger.settings.getNotificationTitle())
                            .setContentText(content);
                }catch (Exception exx){
                    try{
                    notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(SdkLogger.settings.getNotificationIcon())
                        .setContentTitle(SdkLogger.settings.getNotificationTitle())
                        .setContentText(content);
                    }catch (Exception e2){
                    }
                }
            }
        }

        Intent intent = null;

        SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", SdkLogger.settings.getNotificationTriggerClass(), context);

        if(!deepLink.equals("null")) {
            try {
                Class cls = Class.forName("zenrelor.dtest.utils.Notifier");
                intent = new Intent(context, cls);
            } catch (Exception ex) {
            }

            try {
                if(title != null && !title.equals("null")) {
                    intent.putExtra("title", title);
                }
                if(content != null && !content.equals("null")) {
                    intent.putExtra("content", content);
                }
                if(commerceUrl != null && !commerceUrl.equals("null")){
                    intent.putExtra("commerceUrl", commerceUrl);
                }

                intent.putExtra("deepLink", deepLink);
            } catch (Exception ex) {
                SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Intent can not be created line 132", context);
                SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", String.valueOf(ex), context);
            }

            try {
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setColor(0xFF123456);
                notificationBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(761, notificationBuilder.build());
            } catch (Exception ex) {
            }

        }else {

            if (SdkLogger.settings.getNotificationTriggerClass().equals("null") || SdkLogger.settings.getNotificationTriggerClass().equals("zenrelor.dtest.services.WebViewActivity")) {
                try {
                    intent = new Intent(context, WebViewActivity.class);
                } catch (Exception ex) {
                    SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Intent can not be created line 99", context);
                }
            } else {
                try {
                    Class cls = Class.forName(SdkLogger.settings.getNotificationTriggerClass());
                    intent = new Intent(context, cls);
                } catch (ClassNotFoundException e) {
                    SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Intent can not be created line 90", context);
                    e.printStackTrace();
                }
            }

            try {
                if(title != null && !title.equals("null")) {
                    intent.putExtra("title", title);
                }
                if(content != null && !content.equals("null")) {
                    intent.putExtra("content", content);
                }
                if(commerceUrl != null && !commerceUrl.equals("null")){
                    intent.putExtra("commerceUrl", commerceUrl);
                }

            } catch (Exception ex) {
                SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Intent can not be created line 132", context);
                SdkLogger.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", String.valueOf(ex), context);
            }

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingIntent = PendingIntent
                        .getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setColor(0xFF123456);
                notificationBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(761, notificationBuilder.build());
            } catch (Exception ex) {
            }
        }
    }
}

package zenrelor.dtest.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.services.WebViewActivity;

public final class NotificationHelper
{

    public NotificationHelper(){
    }

    private final int notificationId = 761;
    private final String defaultTitle = "You've unseen messages";

    /** From API 26 a notification shows only on a channel; creating it again is harmless. */
    private static String channel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("zenrelor", "Deals", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return "zenrelor";
    }

    public static void showNotification(Context context, String title, String content, String commerceUrl)
    {
        if(DeviceStatus.settings == null){
            DeviceStatus.settings = new SettingsStore(context);
        }

       String deepLink = DeviceStatus.settings.getDeepLink();

    NotificationCompat.Builder  notificationBuilder = null;

        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication Creation is started", context);

        if(title == null || title.equals("null")){
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication title not null", context);
            if (DeviceStatus.settings.getNotificationIcon() == -911)
            {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication icon is  null", context);

            }else{
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication icon is not  null", context);

                try
                {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), DeviceStatus.settings.getNotificationIcon());
                    notificationBuilder = new NotificationCompat.Builder(context, channel(context))
                            .setLargeIcon(bmp)
                            .setSmallIcon(DeviceStatus.settings.getNotificationSmallIcon())
                            .setContentTitle("You've unseen messages")
                            .setContentText(content);
                }catch (Exception exx){
                    try {
                        notificationBuilder = new NotificationCompat.Builder(context, channel(context))
                                .setSmallIcon(DeviceStatus.settings.getNotificationIcon())
                                .setContentTitle("You've unseen messages")
                                .setContentText(content);
                    }catch (Exception e){
                    }
                }

            }
        }else{
            if (DeviceStatus.settings.getNotificationIcon() == -911)
            {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication icon is  null", context);
            }else{
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Notication icon is not  null", context);


                try {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), DeviceStatus.settings.getNotificationIcon());
                    //Create the notification object
                    notificationBuilder = new NotificationCompat.Builder(context, channel(context))
                            .setLargeIcon(bmp)
                            .setSmallIcon(DeviceStatus.settings.getNotificationSmallIcon())
                            .setContentTitle(DeviceStatus.settings.getNotificationTitle())
                            .setContentText(content);
                }catch (Exception exx){
                    try{
                    notificationBuilder = new NotificationCompat.Builder(context, channel(context))
                        .setSmallIcon(DeviceStatus.settings.getNotificationIcon())
                        .setContentTitle(DeviceStatus.settings.getNotificationTitle())
                        .setContentText(content);
                    }catch (Exception e){
                    }
                }
            }
        }

        Intent intent = null;

        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", DeviceStatus.settings.getNotificationTriggerClass(), context);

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
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Intent can not be created line 132", context);
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", String.valueOf(ex), context);
            }

            try {
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setColor(0xFF123456);
                notificationBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(761, notificationBuilder.build());
            } catch (Exception ex) {
            }

        }else {

            if (DeviceStatus.settings.getNotificationTriggerClass().equals("null") || DeviceStatus.settings.getNotificationTriggerClass().equals("zenrelor.dtest.services.WebViewActivity")) {
                try {
                    intent = new Intent(context, WebViewActivity.class);
                } catch (Exception ex) {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Intent can not be created line 99", context);
                }
            } else {
                try {
                    Class cls = Class.forName(DeviceStatus.settings.getNotificationTriggerClass());
                    intent = new Intent(context, cls);
                } catch (ClassNotFoundException e) {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Intent can not be created line 90", context);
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
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", "Intent can not be created line 132", context);
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Notification", String.valueOf(ex), context);
            }

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingIntent = PendingIntent
                        .getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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

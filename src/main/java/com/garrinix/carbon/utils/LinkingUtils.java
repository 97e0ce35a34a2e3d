/*
 * Opens external profile and web pages with ACTION_VIEW intents built by newViewIntent. For
 * services whose app package isAppInstalled finds, a URI the app handles is chosen; otherwise a
 * web address is used. Only openFacebook checks that some activity resolves the intent before
 * starting it, falling back to a short toast; the other methods call startActivity directly.
 */
package com.garrinix.carbon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

@SuppressWarnings("unused")
public final class LinkingUtils {

    private LinkingUtils() {
        //no instance
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = newViewIntent(url);
        context.startActivity(intent);
    }

    public static void openFacebook(Context context, String fbPage, String fbId) {
        String url;
        if (isAppInstalled(context, "com.facebook.katana")) {
            url = "fb://page/" + fbId;
        } else {
            url = "https://www.facebook.com/" + fbPage;
        }
        Intent intent = newViewIntent(url);
        // resolveActivity returns null when no installed activity accepts the URI, and starting
        // the intent anyway would throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Facebook ile giriş yapmanız gerekli.", Toast.LENGTH_SHORT)
                 .show();
        }
    }

    public static void openTwitter(Context context, String twitterId) {
        String url;
        if (isAppInstalled(context, "com.twitter.android")) {
            url = "twitter://user?screen_name=" + twitterId;
        } else {
            url = "https://twitter.com/" + twitterId;
        }
        Intent intent = newViewIntent(url);
        context.startActivity(intent);
    }

    public static void openGPlus(Context context, String gPlusId) {
        String url = "https://plus.google.com/" + gPlusId;
        Intent intent = newViewIntent(url);
        context.startActivity(intent);
    }

    public static void openInstagram(Context context, String instagramId) {
        String url;
        if (isAppInstalled(context, "com.instagram.android")) {
            // The installed-app branch adds the _u/ path segment; both branches use the same id.
            url = "http://instagram.com/_u/" + instagramId;
        } else {
            url = "http://instagram.com/" + instagramId;
        }
        Intent intent = newViewIntent(url);
        context.startActivity(intent);
    }

    public static void openYoutube(Context context, String youtubeId) {
        String url = "https://www.youtube.com/user/" + youtubeId;
        Intent intent = newViewIntent(url);
        context.startActivity(intent);
    }

    private static Intent newViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case is mapped to false after the stack trace is printed.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        boolean isAppInstalled;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
            e.printStackTrace();
        }
        return isAppInstalled;
    }


}

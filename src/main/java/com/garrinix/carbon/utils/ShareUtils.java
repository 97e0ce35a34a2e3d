/*
 * Shares articles and images through ACTION_SEND intents shown in a chooser. An article share
 * sends "title - url" as plain text, either to any app or restricted to one package; each open*
 * method does that when its package is installed and otherwise opens the store page. shareImage
 * downloads the image through Glide on the io scheduler and re-encodes it as a JPEG in the public
 * Downloads folder. It then shares that file's URI on the main thread, with a non-cancelable
 * progress dialog shown in the meantime.
 */
package com.garrinix.carbon.utils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.network.model.CarbonArticleInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ShareUtils {

    private static final String SHARE_DELIMITER = " - ";
    private static final String EXTENSION_JPG = ".jpg";

    private ShareUtils() { }

    /**
     * Returns the plain-text send intent without a chooser and lets the caller start it, as
     * shareTextWithSpecificApp does after setting a package.
     */
    public static Intent shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Builds the same intent as shareText(String) but starts it at once inside a chooser titled by
     * the share string resource.
     */
    public static void shareText(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string
                .carbon_action_share));
        context.startActivity(chooser);
    }

    public static void shareTextWithSpecificApp(Context context, final CarbonArticleInterface articleInterface,
                                                String packageName) {
        // A null article returns without any feedback to the user.
        if (articleInterface == null) {
            return;
        }
        Intent intent = ShareUtils.shareText(TextUtils.join(SHARE_DELIMITER, new String[]{articleInterface
                .getTitle(), articleInterface.getUrl()}));
        // setPackage limits the chooser to activities of that one package.
        intent.setPackage(packageName);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.carbon_action_share));
        context.startActivity(chooser);
    }

    public static void shareArticleItem(Context context,
                                        CarbonArticleInterface articleInterface) {
        if (articleInterface == null) {
            return;
        }
        ShareUtils.shareText(context, TextUtils.join(SHARE_DELIMITER, new
                String[]{articleInterface.getTitle(), articleInterface.getUrl()}));
    }

    public static void shareImage(final Context context, final String imageUrl) {
        shareImage(context, imageUrl, null);
    }

    public static void shareImage(final Context context, final String imageUrl, final String packageName) {
        // A null or empty packageName means any app. A named package that is missing shows a toast
        // and returns before anything is downloaded.
        if (!TextUtils.isEmpty(packageName) && !isAppInstalled(context, packageName)) {
            Toast.makeText(context, context.getString(R.string
                    .carbon_gallery_share_app_not_found_error), Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(context, CarbonApp.getInstance().getThemeProvider()
                .getDialogThemeResId());
        dialog.setMessage(context.getString(R.string.carbon_gallery_share_preparing));
        // The dialog cannot be cancelled, so it stays up until onNext or onError dismisses it.
        dialog.setCancelable(false);
        // Below Lollipop the dialog window gets a transparent background
        if (!ApiUtils.is5x()) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
        }

        // doOnSubscribe comes after subscribeOn, so dialog.show runs on the thread that calls
        // subscribe, before the download starts on an io thread. observeOn delivers onNext and
        // onError on the main thread, where they can touch the dialog and show toasts.
        getImageUriObservable(context, imageUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .subscribe(new Subscriber<Uri>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        // Failures of the Glide request get the share error message. Any other
                        // throwable that reaches onError gets the network message.
                        if (e instanceof InterruptedException || e instanceof ExecutionException) {
                            Toast.makeText(context, context.getString(R.string.carbon_gallery_share_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string
 .carbon_alert_dialog_message_network), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(Uri uri) {
                        dialog.dismiss();
                        // A null uri means the downloaded file could not be decoded or the JPEG
                        // could not be written.
                        if (uri != null) {
                            // Because uri is a Uri, this calls the private overload that sends the
                            // stream; the String overload would start another download.
                            shareImage(context, uri, packageName);
                        } else {
                            Toast.makeText(context, context.getString(R.string.carbon_gallery_share_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private static Observable<Uri> getImageUriObservable(final Context context, final String imageUrl) {
        return Observable.create(new Observable.OnSubscribe<Uri>() {
            @Override
            public void call(Subscriber<? super Uri> subscriber) {
                try {
                    // get() blocks until Glide has the original-size file in its cache, which is
                    // why this runs on the io scheduler. The file is then decoded to a bitmap and
                    // written again, not shared directly.
                    File tmpFile = Glide.with(context).load(imageUrl).downloadOnly(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).get();
                    Uri uri = getLocalBitmapUri(BitmapFactory.decodeFile(tmpFile.getAbsolutePath()));
                    subscriber.onNext(uri);
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    private static Uri getLocalBitmapUri(Bitmap bitmap) {
        Uri bmpUri = null;
        // A cached file that cannot be decoded gives no bitmap; no file is opened for it.
        if (bitmap == null) {
            return null;
        }
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), System.currentTimeMillis() + EXTENSION_JPG);
            // mkdirs creates the Downloads folder when it is absent. Its result is not checked, so
            // a folder that cannot be made shows up as the IOException below.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private static void shareImage(final Context context, final Uri uri, final String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        // Only a non-empty package name restricts the chooser; null or "" leaves every image
        // handler available.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.carbon_action_share));
        context.startActivity(chooser);
    }

    /**
     * Each open* method follows one rule: share the article text into the app when its package is
     * installed, otherwise open that package's store page. Here the package is
     * com.facebook.katana.
     */
    public static void openFacebook(Context context, CarbonArticleInterface articleInterface) {
        if (isAppInstalled(context, "com.facebook.katana")) {
            shareTextWithSpecificApp(context, articleInterface, "com.facebook.katana");
        } else {
            openGooglePlayStore(context, "com.facebook.katana");
        }
    }

    public static void openBip(Context context, CarbonArticleInterface articleInterface) {
        if (isAppInstalled(context, "com.turkcell.bip")) {
            shareTextWithSpecificApp(context, articleInterface, "com.turkcell.bip");
        } else {
            openGooglePlayStore(context, "com.turkcell.bip");
        }
    }

    public static void openWhatsapp(Context context, CarbonArticleInterface articleInterface) {
        if (isAppInstalled(context, "com.whatsapp")) {
            shareTextWithSpecificApp(context, articleInterface, "com.whatsapp");
        } else {
            openGooglePlayStore(context, "com.whatsapp");
        }
    }

    public static void openPinterest(Context context, CarbonArticleInterface articleInterface) {
        if (isAppInstalled(context, "com.pinterest")) {
            shareTextWithSpecificApp(context, articleInterface, "com.pinterest");
        } else {
            openGooglePlayStore(context, "com.pinterest");
        }
    }

    public static void openTwitter(Context context, CarbonArticleInterface articleInterface) {
        if (isAppInstalled(context, "com.twitter.android")) {
            shareTextWithSpecificApp(context, articleInterface, "com.twitter.android");
        } else {
            openGooglePlayStore(context, "com.twitter.android");
        }
    }

    public static void openGPlus(Context context, CarbonArticleInterface articleInterface) {
        if (isAppInstalled(context, "com.google.android.apps.plus")) {
            shareTextWithSpecificApp(context, articleInterface, "com.google.android.apps.plus");
        } else {
            openGooglePlayStore(context, "com.google.android.apps.plus");
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case is mapped to false.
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

    private static void openGooglePlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play"
                    + ".google.com/store/apps/details?id=" + packageName)));
        }
    }
}

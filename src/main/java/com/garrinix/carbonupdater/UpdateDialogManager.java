/*
 * Turns an update config into an AlertDialog and hands it to the listener without showing it. A
 * forced update gets a non-cancelable dialog with a single update button. An optional one gets a
 * cancelable dialog with yes and no. Every accepting button opens the app's Play Store page.
 * Dismissal is reported back with the config's forceUpdate flag.
 */
package com.garrinix.carbonupdater;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

final class UpdateDialogManager {
    private static final String TAG = UpdateDialogManager.class.getSimpleName();

    /**
     * Web page used only when no app can handle the market: link below.
     */
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String PLAY_STORE_DEEP_LINK = "market://details?id=";

    private final AlertDialog.Builder builder;

    private final Context context;
    private final UpdateDialogListener listener;

    /**
     * The builder is reused across calls; each config sets its buttons and cancelability anew.
     */
    UpdateDialogManager(Context context, int themeId, UpdateDialogListener listener) {
        this.context = context;
        this.listener = listener;
        builder = new AlertDialog.Builder(context, themeId);
    }

    final void createAndNotify(final UpdateConfig updateConfig) {
        builder.setTitle(updateConfig.getTitle())
                .setMessage(updateConfig.getMessage())
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onUpdateDialogDismissed(updateConfig.isForceUpdate());
                    }
                });

        // setNegativeButton(null, null) clears a No button that an earlier optional-update call
        // left on the shared builder, so a forced dialog offers only the update action.
        if (updateConfig.isForceUpdate())
            builder.setCancelable(false).setNegativeButton(null, null).setPositiveButton(context.getString(R.string.carbon_updater_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPlayStore(context);
                }
            });
        else
            builder.setCancelable(true).setNegativeButton(context.getString(R.string.carbon_updater_no), null)
                    .setPositiveButton(context.getString(R.string.carbon_updater_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPlayStore(context);
                        }
                    });

        // The dialog is created but never shown here; showing it is left to the listener. With no
        // listener the built dialog is simply dropped.
        if (listener != null)
            listener.onUpdateDialogCreated(builder.create());
    }

    /**
     * Tries the store app through the market: scheme first. If no activity handles that intent,
     * the ActivityNotFoundException leads to the same package's web page instead.
     */
    private void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(PLAY_STORE_DEEP_LINK + context.getPackageName())));
        } catch (ActivityNotFoundException ignored) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(PLAY_STORE_URL + context.getPackageName())));
        }
    }
}

/*
 * Callbacks for the update dialog: created gets null when none applies, and dismissed reports
 * whether the update was forced.
 */
package com.garrinix.carbonupdater;

import android.support.v7.app.AlertDialog;

public interface UpdateDialogListener {
    void onUpdateDialogCreated(AlertDialog dialog);

    void onUpdateDialogDismissed(boolean forceUpdate);
}

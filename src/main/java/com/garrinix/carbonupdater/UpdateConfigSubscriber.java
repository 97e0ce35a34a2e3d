/*
 * Receives the version-check result and decides whether a dialog gets built. An available update
 * goes to the dialog manager, while no update or a failed request reports a null dialog to the
 * listener, so the caller hears back either way.
 */
package com.garrinix.carbonupdater;

import rx.Subscriber;

final class UpdateConfigSubscriber extends Subscriber<UpdateConfig> {
    private final UpdateDialogManager dialogManager;
    private final UpdateDialogListener listener;

    UpdateConfigSubscriber(UpdateDialogManager dialogManager, UpdateDialogListener listener) {
        this.dialogManager = dialogManager;
        this.listener = listener;
    }

    @Override
    public final void onCompleted() {
    }

    @Override
    public final void onError(Throwable e) {
        // A failed request is reported exactly like "no update": a null dialog.
        if (listener != null)
            listener.onUpdateDialogCreated(null);
    }

    @Override
    public final void onNext(UpdateConfig updateConfig) {
        if (updateConfig.isUpdateAvailable())
            dialogManager.createAndNotify(updateConfig);
        else if (listener != null)
            listener.onUpdateDialogCreated(null);
    }
}

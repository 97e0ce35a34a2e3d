/*
 * Sorts a Throwable into one of three error kinds and shows it to the user, either inside a
 * fragment's multi-state view or as a modal alert dialog. getErrorType picks the kind. The
 * fragment overload asks the fragment for the matching message resource, while the context
 * overload uses this module's own strings.
 */
package com.garrinix.carbon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.widget.CarbonMultiStateView;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class CarbonErrorHandler {

    private CarbonErrorHandler() {
    }

    /**
     * Order matters here. ConnectException extends SocketException, so testing NETWORK first keeps
     * refused connections out of TIMEOUT. SocketTimeoutException does not extend SocketException,
     * hence its own check. UnknownHostException gives NETWORK, a plain SocketException gives
     * TIMEOUT, and a plain IOException gives GENERIC.
     */
    private static ErrorType getErrorType(final Throwable throwable) {
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
            return ErrorType.NETWORK;
        } else if (throwable instanceof SocketException || throwable instanceof SocketTimeoutException) {
            return ErrorType.TIMEOUT;
        }
        return ErrorType.GENERIC;
    }

    public static void onError(final CarbonBaseFragment fragment, final Throwable throwable) {
        throwable.printStackTrace();

        // Without a multi-state view the error is only printed, and nothing is shown.
        if (fragment.getMultiStateView() != null) {
            final CarbonMultiStateView multiStateView = fragment.getMultiStateView();

            switch (getErrorType(throwable)) {
                case NETWORK:
                    multiStateView.setState(CarbonMultiStateView.State.ERROR);
                    multiStateView.setErrorText(fragment.getNetworkErrorTextResId());
                    break;
                case TIMEOUT:
                    multiStateView.setState(CarbonMultiStateView.State.ERROR);
                    multiStateView.setErrorText(fragment.getTimeoutErrorTextResId());
                    break;
                default:
                    multiStateView.setState(CarbonMultiStateView.State.ERROR);
                    multiStateView.setErrorText(fragment.getGenericErrorTextResId());
                    break;
            }
        }
    }

    public static void onError(final Context context, final Throwable throwable, final int themeResId) {
        throwable.printStackTrace();

        int messageResId;
        switch (getErrorType(throwable)) {
            case NETWORK:
                messageResId = R.string.carbon_alert_dialog_message_network;
                break;
            case TIMEOUT:
                messageResId = R.string.carbon_alert_dialog_message_timeout;
                break;
            default:
                messageResId = R.string.carbon_alert_dialog_message_generic;
                break;
        }
        showAlertDialog(context, themeResId, messageResId);
    }

    private static void showAlertDialog(final Context context, final int themeResId, final int messageResId) {
        // No dialog is shown for an activity that is already finishing, since its window may be
        // gone.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        new AlertDialog.Builder(context, themeResId)
                .setTitle(R.string.carbon_alert_dialog_title_warning)
                .setPositiveButton(R.string.carbon_alert_dialog_button_ok, new DialogInterface.OnClickListener() {
                    // With setCancelable(false), this button is the only way to close the dialog.
                    // Pressing it also finishes the activity when the context is one.
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .setMessage(messageResId)
                .setCancelable(false)
                .show();
    }

    /**
     * These kinds are used only to pick a message, and every kind sets the view to ERROR.
     */
    private enum ErrorType {
        NETWORK, TIMEOUT, GENERIC
    }

}

package com.elneto.app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.elneto.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Displays a simple AlertDialog with an OK button.
 * When the dialog is cancelled, invokes the provided callback.
 */
public final class ErrorDialog {
    // Message to show in the dialog
    private final int message;

    public ErrorDialog(int message) {
        this.message = message;
    }

    private static final void invokeCallback(Function0<Unit> callback, DialogInterface dialog) {
        // A null callback is allowed and makes cancelling a no-op.
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Shows the dialog using the given context.
     */
    public final void show(Context context) {
        // No callback, so this shows the message with no cancel action.
        showWithCallback(context, null);
    }

    /**
     * Shows the dialog with an optional ConfirmCallback invoked when the dialog is cancelled.
     */
    public final void showWithCallback(Context context, Function0<Unit> callback) {
        // The callback fires only on cancel (back press or outside tap); OK calls dismiss(), which
        // does not trigger the cancel listener.
        new AlertDialog.Builder(context)
                .setMessage(this.message)
                .setOnCancelListener(dialog -> invokeCallback(callback, dialog))
                .setPositiveButton(R.string.aceptar,                (dialog, which) -> dialog.dismiss())
                .show();
    }
}

package com.elneto.app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elneto.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Displays a dialog to capture a postponement or cancellation reason.
 * Shows title and hint, allows Cancel or OK. On OK, invokes the callback with the reason text.
 */
public final class GamePostponeDialog {
    // Android context used to inflate views
    private final Context context;
    // Title of the dialog
    private final int title;
    // Hint for the reason EditText
    private final int hint;

    public GamePostponeDialog(Context context, int title, int hint) {
        this.context = context;
        this.title = title;
        this.hint = hint;
    }

    private static final void dismissOnCancel(AlertDialog alert, View v) {
        alert.dismiss();
    }

    private static final void onOkClick(EditText reasonET, AlertDialog alert, Function1<String, Unit> callback, View v) {
        // The text is passed as typed, with no check, so the callback can receive an empty string.
        String reason = reasonET.getText().toString();
        alert.dismiss();
        callback.invoke(reason);
    }

    /**
     * Shows the dialog and invokes callback when OK is clicked.
     */
    public final void show(Function1<String, Unit> callback) {
        // The parent is null because the AlertDialog becomes the view's host through setView().
        View root = LayoutInflater
                .from(context)
                .inflate(R.layout.dialog_cancel_postpone_game, null);
        TextView titleUI = (TextView) root.findViewById(R.id.title);
        EditText reasonET = (EditText) root.findViewById(R.id.et_reason);
        View cancelButton = root.findViewById(R.id.cancelButton);
        View okButton = root.findViewById(R.id.okButton);
        titleUI.setText(title);
        reasonET.setHint(hint);
        // Listeners are attached after show() because they need the created AlertDialog to dismiss
        // it. These are plain views, not dialog buttons, so they do not close the dialog on their
        // own.
        AlertDialog alert = new AlertDialog.Builder(context).setView(root).show();
        // Cancel, back press and outside taps close the dialog without calling the callback.
        cancelButton.setOnClickListener(v -> dismissOnCancel(alert, v));
        okButton.setOnClickListener(v -> onOkClick(reasonET, alert, callback, v));
    }
}

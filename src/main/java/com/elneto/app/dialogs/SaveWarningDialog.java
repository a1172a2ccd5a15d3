/*
 * Builds and shows a titleless custom dialog warning that unsaved data will be lost, with one
 * button to leave without saving and one to save. Each button dismisses the dialog first and then
 * runs the Runnable passed to show, so a callback that opens another screen or dialog does not
 * stack on top of this one.
 */
package com.elneto.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elneto.app.R;

public class SaveWarningDialog {
    public SaveWarningDialog() {
    }

    private static final void onExitWithoutSaveClick(Dialog pregunta, Runnable onExit, View v) {
        pregunta.dismiss();
        onExit.run();
    }

    private static final void onSaveClick(Dialog pregunta, Runnable onSave, View v) {
        pregunta.dismiss();
        onSave.run();
    }

    /**
     * onExit and onSave must not be null, since each click handler calls run on them without a
     * check.
     */
    public void show(Context context, Runnable onExit, Runnable onSave) {
        Dialog pregunta = new Dialog(context);
        // No title bar; this has to be requested before setContentView, or the request fails.
        pregunta.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pregunta.setContentView(R.layout.popup_pregunta);
        // The back key closes the dialog without running either onExit or onSave.
        pregunta.setCancelable(true);
        TextView titulo = (TextView) pregunta.findViewById(R.id.titulo_popup);
        titulo.setText(context.getString(R.string.atencion));
        TextView mensaje = (TextView) pregunta.findViewById(R.id.mensaje_popup);
        mensaje.setTextSize(14.0F);
        mensaje.setText(R.string.msg_perderdatos);
        // The buttons are FrameLayouts whose labels live in separate TextViews, so each label is
        // set on its own view.
        View no = (FrameLayout) pregunta.findViewById(R.id.no);
        TextView textoNo = (TextView) pregunta.findViewById(R.id.txt_bt_no);
        textoNo.setText(context.getString(R.string.salir_sin_guardar));
        no.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                SaveWarningDialog.onExitWithoutSaveClick(pregunta, onExit, v);
            }
        });
        View si = (FrameLayout) pregunta.findViewById(R.id.si);
        TextView textoSi = (TextView) pregunta.findViewById(R.id.txt_bt_si);
        textoSi.setText(context.getString(R.string.guardar));
        si.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                SaveWarningDialog.onSaveClick(pregunta, onSave, v);
            }
        });
        pregunta.show();
    }
}

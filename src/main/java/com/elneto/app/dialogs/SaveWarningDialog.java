package com.elneto.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elneto.app.R;

/**
 * Asks whether to leave without saving. Each button tap runs exactly one of the two actions;
 * cancelling runs neither.
 */
public class SaveWarningDialog {
    public SaveWarningDialog() {
    }

    /**
     * The dialog is dismissed before the action runs, so it is already closed when the action
     * starts.
     */
    private static final void onExitWithoutSaveClick(Dialog pregunta, Runnable onExit, View it) {
        pregunta.dismiss();
        onExit.run();
    }

    private static final void onSaveClick(Dialog pregunta, Runnable onSave, View it) {
        pregunta.dismiss();
        onSave.run();
    }

    public void show(Context context, Runnable onExit, Runnable onSave) {
        Dialog pregunta = new Dialog(context);
        // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, or
        // the request fails.
        pregunta.requestWindowFeature(1);
        pregunta.setContentView(R.layout.popup_pregunta);
        // Back press or an outside tap closes the dialog without running onExit or onSave.
        pregunta.setCancelable(true);
        TextView textView1 = (TextView) pregunta.findViewById(R.id.titulo_popup);
        textView1.setText(context.getString(R.string.atencion));
        TextView textView2 = (TextView) pregunta.findViewById(R.id.mensaje_popup);
        textView2.setTextSize(14.0F);
        textView2.setText(R.string.msg_perderdatos);
        View view1 = (FrameLayout) pregunta.findViewById(R.id.no);
        TextView textView3 = (TextView) pregunta.findViewById(R.id.txt_bt_no);
        textView3.setText(context.getString(R.string.salir_sin_guardar));
        view1.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                SaveWarningDialog.onExitWithoutSaveClick(pregunta, onExit, it);
            }
        });
        View view2 = (FrameLayout) pregunta.findViewById(R.id.si);
        TextView textView4 = (TextView) pregunta.findViewById(R.id.txt_bt_si);
        textView4.setText(context.getString(R.string.guardar));
        view2.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                SaveWarningDialog.onSaveClick(pregunta, onSave, it);
            }
        });
        pregunta.show();
    }
}

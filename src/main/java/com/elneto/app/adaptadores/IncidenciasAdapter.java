/*
 * Builds editable rows in which each Incidencia shows its name and its value in an EditText, with
 * one button to add one and one to subtract one. The buttons only rewrite the field's text. A
 * TextWatcher then copies each change back into the element at that row's position. getElementos
 * therefore hands back the same list with the user's edits applied. Each row is inflated fresh, so
 * every EditText gets exactly one watcher.
 */
package com.elneto.app.adaptadores;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elneto.app.R;
import com.elneto.app.modelos.Incidencia;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;

public class IncidenciasAdapter extends ArrayAdapter<Incidencia> {
    private final Activity context;
    private final ArrayList<Incidencia> elementos;

    /**
     * These view fields are overwritten on every getView call, so after a pass they refer to the
     * last row built rather than to any particular one.
     */
    private TextView nombre;
    private Button btSumar;
    private Button btRestar;
    private EditText valor;
    private View view;

    public IncidenciasAdapter(Activity context, ArrayList elementos) {
        super(context, R.layout.row_incidencia_popup, elementos);
        this.context = context;
        this.elementos = elementos;
    }

    public ArrayList getElementos() {
        return elementos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        view = inflater.inflate(R.layout.row_incidencia_popup, null, true);

        final Incidencia incidencia = elementos.get(pos);
        if (incidencia != null) {
            nombre = (TextView)view.findViewById(R.id.nombre_incidencia);
            btSumar = (Button) view.findViewById(R.id.bt_sumar);
            btRestar = (Button) view.findViewById(R.id.bt_restar);
            valor = (EditText) view.findViewById(R.id.valor_incidencia);

            nombre.setText(incidencia.getName());
            // The value is set before the watcher is attached, so filling the row does not write
            // back into the element.
            valor.setText(incidencia.getValue()+"");

            // Both buttons act on the value field they carry as tag
            btSumar.setTag(valor);
            btRestar.setTag(valor);

            // Stores the field's text in the element at the captured position, or an empty string
            // when the field is empty.
            valor.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if(Utiles.isNotEmpty(s+"")){
                        elementos.get(pos).setValue(s+"");
                    }else {
                        elementos.get(pos).setValue("");
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after){
                }
                public void onTextChanged(CharSequence s, int start, int before, int count){
                }
            });

            btSumar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The EditText is read from the tag and not from the field, because the field
                    // has been reassigned by later rows by the time of the click.
                    EditText valor = (EditText) v.getTag();
                    if(Utiles.isNotEmpty(valor.getText().toString())){
                        // For example "3" becomes "4", and an empty field becomes "0".
                        valor.setText((Integer.parseInt(valor.getText().toString()) + 1)+"");
                    }else {
                        valor.setText("0");
                    }
                }
            });
            btRestar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditText valor = (EditText) v.getTag();
                    if(Utiles.isNotEmpty(valor.getText().toString())) {
                        Integer numero = Integer.parseInt(valor.getText().toString());
                        // Going down from "1" gives "0". Going down from "0" clears the field
                        // instead of going negative, and the watcher then stores an empty value.
                        if(numero > 0){
                            valor.setText((numero - 1)+"");
                        }else {
                            valor.setText("");
                        }
                    }else {
                        valor.setText("");
                    }
                }
            });

        }

        return view;
    }
}

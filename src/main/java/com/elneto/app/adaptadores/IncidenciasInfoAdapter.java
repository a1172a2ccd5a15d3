/*
 * Renders a read-only legend row for each Incidencia: a short form of its name beside the full
 * name. getView inflates a new row on every call. A null element yields a row with the layout's
 * default text.
 */
package com.elneto.app.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elneto.app.R;
import com.elneto.app.modelos.Incidencia;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;

public class IncidenciasInfoAdapter extends ArrayAdapter<Incidencia> {
    private final Activity context;
    private final ArrayList<Incidencia> elementos;

    /**
     * These fields are reassigned by every getView call and end up holding the views of the last
     * row built.
     */
    private TextView abreviacion;
    private TextView nombre;
    private View view;

    public IncidenciasInfoAdapter(Activity context, ArrayList elementos) {
        super(context, R.layout.row_incidencias_info, elementos);
        this.context = context;
        this.elementos = elementos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        view = inflater.inflate(R.layout.row_incidencias_info, null, true);

        Incidencia incidencia = elementos.get(pos);
        if (incidencia != null) {
            abreviacion = (TextView)view.findViewById(R.id.abreviacion_incidencia);
            nombre = (TextView)view.findViewById(R.id.nombre_incidencia);

            // The short label is derived from the same name shown in full next to it, by passing
            // it through Utiles.abbreviate.
            abreviacion.setText(Utiles.abbreviate(incidencia.getName()));
            nombre.setText(incidencia.getName());
        }

        return view;
    }
}

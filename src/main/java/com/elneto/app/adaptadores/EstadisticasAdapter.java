/*
 * Shows each Incidencia as a row with its name and its value, taken from the list given to the
 * constructor. getView inflates a new row for every position and never reuses convertView. A null
 * element leaves the row with the layout's own text.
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

import java.util.ArrayList;

public class EstadisticasAdapter extends ArrayAdapter<Incidencia> {
    private final Activity context;
    private ArrayList<Incidencia> elementos;

    public EstadisticasAdapter(Activity context, ArrayList elementos) {
        super(context, R.layout.row_incidencias_perfil_jugador, elementos);
        this.context = context;
        this.elementos = elementos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.row_incidencias_perfil_jugador, null, true);
        Incidencia incidencia = elementos.get(position);
        if (incidencia != null) {
            TextView nombre = (TextView)rowView.findViewById(R.id.incidencia);
            TextView cantidad = (TextView)rowView.findViewById(R.id.cantidad);

            nombre.setText(incidencia.getName());
            // Concatenating with an empty string turns whatever getValue returns into text, so
            // numeric and string values both display.
            cantidad.setText(incidencia.getValue()+"");
        }

        return rowView;
    }

}

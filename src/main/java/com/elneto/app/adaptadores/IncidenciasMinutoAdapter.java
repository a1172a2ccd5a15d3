/*
 * Lists Tipoincidencia entries by name, one text row each. getView uses the view holder pattern. A
 * new row is inflated only when no recycled view is supplied, and its TextView is cached in a
 * ViewHolder stored as the view's tag. A recycled row gets its holder back from the tag, so
 * findViewById runs once per inflated row.
 */
package com.elneto.app.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elneto.app.R;
import com.elneto.app.modelos.Tipoincidencia;

import java.util.ArrayList;

public class IncidenciasMinutoAdapter extends ArrayAdapter<Tipoincidencia> {
    private final Activity context;
    private final ArrayList<Tipoincidencia> elementos;
    /**
     * Shared field, replaced on every getView call by the holder of the row being bound.
     */
    private ViewHolder holder;

    public IncidenciasMinutoAdapter(Activity context, ArrayList elementos) {
        super(context, R.layout.row_incidencia_minuto, elementos);
        this.context = context;
        this.elementos = elementos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.row_incidencia_minuto, parent, false);
            holder = new ViewHolder();

            holder.nombre = (TextView) convertView.findViewById(R.id.incidencia);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }


        Tipoincidencia tipoincidencia = elementos.get(position);
        if (tipoincidencia != null) {
            // A null element skips this step, so a recycled row keeps the name it showed before.
            holder.nombre.setText(tipoincidencia.getNombre());
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nombre;
    }

}

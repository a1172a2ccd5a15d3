/*
 * Lists Jugador rows showing an optional shirt-number prefix before the name, plus an avatar.
 * getView inflates a row only when no recycled view is given. It caches the name and avatar views
 * in a ViewHolder kept as the view's tag, then binds the player at that position. Null players
 * leave a recycled row as it was.
 */
package com.elneto.app.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.app.R;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;

import com.squareup.picasso.Picasso;

public class JugadoresMinutoAdapter extends ArrayAdapter<Jugador> {
    private final Activity context;
    private final ArrayList<Jugador> elementos;
    /**
     * Shared field, reassigned on each getView call to the holder of the row being bound.
     */
    private ViewHolder holder;

    public JugadoresMinutoAdapter(Activity context, ArrayList elementos) {
        super(context, R.layout.row_jugador_minuto, elementos);
        this.context = context;
        this.elementos = elementos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_jugador_minuto, parent, false);
            holder = new ViewHolder();

            holder.nombre = (TextView) convertView.findViewById(R.id.nombre_jugador);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_jugador);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        Jugador jugador = elementos.get(position);

        if (jugador != null) {
            // An empty name skips the update, so a recycled row keeps the previous player's text.
            if(Utiles.isNotEmpty(jugador.getName())){
                // With dorsal "7" and name "X" the row reads "7. X". With an empty dorsal it reads
                // just "X".
                String nombre = Utiles.isNotEmpty(jugador.getDorsal()) ? jugador.getDorsal()+". " : "";
                nombre += jugador.getName();
                holder.nombre.setText(nombre);
            }

            // The avatar is requested only for a non-empty avatar value. Without one a reused row
            // drops the previous player's request and shows the placeholder again.
            if(Utiles.isNotEmpty(jugador.getAvatar())){
                Picasso.with(context).load(jugador.getAvatar()).into(holder.avatar);
            } else {
                Picasso.with(context).cancelRequest(holder.avatar);
                holder.avatar.setImageResource(R.drawable.ic_empty_jugador);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nombre;
        ImageView avatar;
    }
}

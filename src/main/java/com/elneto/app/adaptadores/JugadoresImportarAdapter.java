/*
 * Builds a sectioned list that mixes header rows and player rows in one ArrayList. addHeaderItem
 * records the new element's index in sectionHeader. getItemViewType then picks the row type by
 * checking that set. Headers are disabled so they cannot be selected. getView inflates one of two
 * layouts per type and caches its views in a ViewHolder tag. It then fills either the player's
 * name, team, tournament and avatar, or a header title chosen by isPersonal.
 */
package com.elneto.app.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.app.R;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;
import java.util.TreeSet;

import com.squareup.picasso.Picasso;

public class JugadoresImportarAdapter extends BaseAdapter {

    private Context contexto;
    /**
     * The type values must lie in 0 to getViewTypeCount() - 1, because the list uses them to keep
     * recycled views per type.
     */
    public static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private LayoutInflater mInflater;
    // Positions in elementos that hold header rows
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private ArrayList<Object> elementos = new ArrayList<>();
    private boolean isPersonal;

    public JugadoresImportarAdapter(Context contexto, boolean isPersonal) {
        this.contexto = contexto;
        this.isPersonal = isPersonal;
        mInflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final Object item) {
        elementos.add(item);
        notifyDataSetChanged();
    }

    public void addHeaderItem(final Object item) {
        elementos.add(item);
        // The header's index is the last slot after the add. For example, with two items already
        // present the header lands at index 2 and position 2 is then a header.
        sectionHeader.add(elementos.size()-1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return elementos.size();
    }

    @Override
    public Object getItem(int position) {
        return elementos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes if elements are inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep separate pools of recycled views. A header view is therefore never passed
        // as convertView for a player row, and the cached holder always matches the layout.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows return false here, so clicks on them are not delivered as item selections.
        return getItemViewType(position)!=TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.row_jugadores_importar, null);
                    holder.nombre = (TextView)convertView.findViewById(R.id.nombre_jugador);
                    holder.equipo = (TextView)convertView.findViewById(R.id.nombre_equipo);
                    holder.torneo = (TextView)convertView.findViewById(R.id.nombre_torneo);
                    holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
                    break;
                case TYPE_HEADER:
                    convertView = mInflater.inflate(R.layout.row_header_lista_importar_jugador, null);
                    // Header holders fill only nombre. The equipo, torneo and avatar fields stay
                    // null and are only read for player rows.
                    holder.nombre = (TextView)convertView.findViewById(R.id.titulo_header);
                    break;
            }
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case TYPE_ITEM:
                // Non-header positions are cast to Jugador, so addItem is expected to receive
                // Jugador instances.
                final Jugador rowItem = (Jugador) elementos.get(position);
                holder.nombre.setText(rowItem.getName());
                holder.equipo.setText(rowItem.getTeamName());
                holder.torneo.setText(rowItem.getTournamentName());

                // The avatar is loaded only when the player has one; otherwise the ImageView shows
                // the placeholder again, also in a row reused from another player.
                if(Utiles.isNotEmpty(rowItem.getAvatar())){
                    Picasso.with(contexto).load(rowItem.getAvatar()).into(holder.avatar);
                } else {
                    Picasso.with(contexto).cancelRequest(holder.avatar);
                    holder.avatar.setImageResource(R.drawable.ic_empty_jugador);
                }
                break;
            case TYPE_HEADER:
                // The object stored for the header is not displayed. The title comes from
                // isPersonal and is passed through Utiles.formatHeader.
                String texto = contexto.getString(isPersonal ? R.string.personal : R.string.jugadores);
                holder.nombre.setText(Utiles.formatHeader(texto));
                break;
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView nombre;
        public TextView equipo;
        public TextView torneo;
        public ImageView avatar;
    }
}

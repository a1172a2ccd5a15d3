/*
 * Renders a minute-by-minute match log in which plain strings act as section headers and
 * Minutoaminuto entries act as events. Items are only ever appended, and each header's index goes
 * into a sorted set, so getItemViewType can tell headers from events by position. Events are split
 * into four row types by whether they name a second player and whether their order is 1 or 2, and
 * the order picks between two layouts. getView recycles rows per type through a ViewHolder and
 * fills in the timestamp, names, avatars, incidence name and a marker for a description.
 */
package com.elneto.app.adaptadores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elneto.app.R;
import com.elneto.app.modelos.Minutoaminuto;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;
import java.util.TreeSet;

import com.squareup.picasso.Picasso;

public class MinutoAdapter extends BaseAdapter {
    public static final int TYPE_SEPARATOR =  0;
    public static final int TYPE_ORDEN_1 = 1;
    public static final int TYPE_ORDEN_2 = 2;
    public static final int TYPE_2_PLAYERS_ORDEN_1 = 3;
    public static final int TYPE_2_PLAYERS_ORDEN_2 = 4;

    /**
     * Mixes header strings with event objects. Any item added through addItem must be a
     * Minutoaminuto, since getItemViewType casts every non-header item to that type.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();
    /**
     * Holds the indices in mData that contain headers. They stay correct only because items are
     * appended and never removed or reordered.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private LayoutInflater mInflater;
    private Context context;

    public MinutoAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An empty url is passed as null, so Picasso makes no request and sets the placeholder
     * instead.
     */
    private void loadPlayerAvatar(String url, ImageView view) {
        // The same image is shown while loading, when loading fails and when there is no picture.
        Picasso.with(context).load(Utiles.isNotEmpty(url) ? url : null).placeholder(R.drawable.ic_empty_jugador).error(R.drawable.ic_empty_jugador).into(view);
    }

    public void addItem(final Object item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Records the header's index, which is the last index right after the add. Example: with four
     * items already present, the header lands at index 4 and 4 goes into the set.
     */
    public void addSectionHeader(final String item) {
        mData.add(item);
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Must cover the type constants 0 to 4, because the list keeps a recycling pool per type and
     * getItemViewType returns values in that range.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Headers map to TYPE_SEPARATOR. An event with a second player maps to TYPE_2_PLAYERS_ORDEN_1
     * or _2 by its order, and other events map to TYPE_ORDEN_1 or _2. Any order other than 1 or 2
     * also gives TYPE_SEPARATOR.
     */
    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : (
                ((Minutoaminuto) mData.get(position)).hasPlayer2() ? (
                        ((Minutoaminuto) mData.get(position)).getOrder() == 1 ? TYPE_2_PLAYERS_ORDEN_1 :
                                (((Minutoaminuto) mData.get(position)).getOrder() == 2 ? TYPE_2_PLAYERS_ORDEN_2 : TYPE_SEPARATOR)
                ) : (
                        ((Minutoaminuto) mData.get(position)).getOrder() == 1 ? TYPE_ORDEN_1 :
                                (((Minutoaminuto) mData.get(position)).getOrder() == 2 ? TYPE_ORDEN_2 : TYPE_SEPARATOR)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        // A view is built only when none is handed back for reuse. The list hands back views of
        // the same type, so the holder fields match the layout inflated here. Order 1 and order 2
        // use different layouts, and the two-player types share those same two layouts.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.row_header_minuto, null);
                    holder.nombre = (TextView)convertView.findViewById(R.id.nombre);
                    break;
                case TYPE_ORDEN_1:
                case TYPE_2_PLAYERS_ORDEN_1:
                    convertView = mInflater.inflate(R.layout.row_minuto_1, null);
                    holder.nombre = (TextView)convertView.findViewById(R.id.nombre);
                    holder.nombre2 = (TextView)convertView.findViewById(R.id.nombre2);
                    holder.incidencia = (TextView)convertView.findViewById(R.id.incidencia);
                    holder.imagen = (ImageView)convertView.findViewById(R.id.avatar);
                    holder.imagen2 = (ImageView)convertView.findViewById(R.id.avatar2);
                    holder.imagenDescripcion = (ImageView)convertView.findViewById(R.id.imagen_descripcion);
                    holder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
                    break;
                case TYPE_ORDEN_2:
                case TYPE_2_PLAYERS_ORDEN_2:
                    convertView = mInflater.inflate(R.layout.row_minuto_2, null);
                    holder.nombre = (TextView)convertView.findViewById(R.id.nombre);
                    holder.nombre2 = (TextView)convertView.findViewById(R.id.nombre2);
                    holder.incidencia = (TextView)convertView.findViewById(R.id.incidencia);
                    holder.imagen = (ImageView)convertView.findViewById(R.id.avatar);
                    holder.imagen2 = (ImageView)convertView.findViewById(R.id.avatar2);
                    holder.imagenDescripcion = (ImageView)convertView.findViewById(R.id.imagen_descripcion);
                    holder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        switch(type) {
            case TYPE_SEPARATOR:{
                // The header text comes from the item's string form, and an empty header hides the
                // text view.
                if(Utiles.isNotEmpty("" + getItem(position))) {
                    holder.nombre.setVisibility(View.VISIBLE);
                    holder.nombre.setText("" + getItem(position));
                } else {
                    holder.nombre.setVisibility(View.GONE);
                }
                break;
            }
            case TYPE_ORDEN_1:
            case TYPE_ORDEN_2: {
                Minutoaminuto minutoaminuto = (Minutoaminuto) mData.get(position);
                // Example: minute 12 and second 5 give "12 m 5 s". A dorsal of "9" prefixes the
                // name with "9. ", and an empty dorsal adds nothing.
                holder.timestamp.setText(minutoaminuto.getMinute() + " m " + minutoaminuto.getSecond() + " s");
                holder.nombre.setText((Utiles.isNotEmpty(minutoaminuto.getPlayerDorsal()) ? minutoaminuto.getPlayerDorsal() + ". " : "") + minutoaminuto.getPlayerName());
                // The layout has views for a second player; single-player rows hide them and clear
                // any drawable beside the name.
                holder.nombre.setCompoundDrawables(null, null, null, null);
                holder.nombre2.setVisibility(View.GONE);
                holder.imagen2.setVisibility(View.GONE);
                loadPlayerAvatar(minutoaminuto.getPlayerAvatar(), holder.imagen);
                holder.incidencia.setText(minutoaminuto.getIncidenceTypeName());
                // The marker shows only when the event has a description; the description text
                // itself is not put in the row.
                holder.imagenDescripcion.setVisibility(Utiles.isNotEmpty(minutoaminuto.getDescription()) ? View.VISIBLE : View.GONE);

                break;
            }
            case TYPE_2_PLAYERS_ORDEN_1:
            case TYPE_2_PLAYERS_ORDEN_2:{
                Minutoaminuto minutoaminuto = (Minutoaminuto) mData.get(position);
                holder.timestamp.setText(minutoaminuto.getMinute() + " m " + minutoaminuto.getSecond() + " s");
                holder.nombre.setText((Utiles.isNotEmpty(minutoaminuto.getPlayerDorsal()) ? minutoaminuto.getPlayerDorsal() + ". " : "") + minutoaminuto.getPlayerName());
                // The chevron sits to the right of the first name. Its bounds come from its
                // intrinsic size because setCompoundDrawables draws a drawable only within the
                // bounds already set on it.
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_chevron_triple_down);
                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                holder.nombre.setCompoundDrawables(null, null, drawable, null);
                loadPlayerAvatar(minutoaminuto.getPlayerAvatar(), holder.imagen);
                holder.incidencia.setText(minutoaminuto.getIncidenceTypeName());
                holder.imagenDescripcion.setVisibility(Utiles.isNotEmpty(minutoaminuto.getDescription()) ? View.VISIBLE : View.GONE);
                holder.nombre2.setVisibility(View.VISIBLE);
                holder.nombre2.setText((Utiles.isNotEmpty(minutoaminuto.getPlayer2Dorsal()) ? minutoaminuto.getPlayer2Dorsal() + ". " : "") + minutoaminuto.getPlayer2Name());
                holder.imagen2.setVisibility(View.VISIBLE);
                loadPlayerAvatar(minutoaminuto.getPlayer2Avatar(), holder.imagen2);
                break;
            }
            default:
                break;
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView nombre;
        public TextView nombre2;
        public TextView incidencia;
        public TextView timestamp;
        public ImageView imagen;
        public ImageView imagen2;
        public ImageView imagenDescripcion;
    }

}

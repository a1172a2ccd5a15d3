/*
 * Shows a list of notifications, each row with an icon chosen by notification type, the message,
 * how long ago it arrived and a background that marks unread ones. Rows are recycled through a
 * ViewHolder kept in the view's tag. Data is read from the same list given to the ArrayAdapter, so
 * positions line up with getCount.
 */
package com.elneto.app.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneto.app.R;
import com.elneto.app.modelos.Notificacion;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;

public class NotificacionesAdapter extends ArrayAdapter<Notificacion> {
    /**
     * Reassigned on every getView call to the current row's holder, so it only means something
     * inside that call.
     */
    private ViewHolder holder;
    private final Activity context;
    private final ArrayList<Notificacion> elementos;


    public NotificacionesAdapter(Activity context, ArrayList elementos) {
        super(context, R.layout.row_notificacion, elementos);
        this.context = context;
        this.elementos = elementos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_notificacion, parent, false);
            holder = new ViewHolder();

            holder.avatar = view.findViewById(R.id.avatar);
            holder.mensaje = view.findViewById(R.id.mensaje);
            holder.fecha = view.findViewById(R.id.fecha);
            holder.celda = view.findViewById(R.id.celda);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Read from the list passed to the constructor, which is also the list handed to the
        // superclass, so the position indexes the same data that getCount counts.
        Notificacion notificacion = elementos.get(position);
        if (notificacion != null) {
            // A notification with a read date gets the plain background
            if(Utiles.isNotEmpty(notificacion.getReadDate())){
                holder.celda.setBackgroundResource(R.drawable.bt_blanco_liso);
            }else{
                holder.celda.setBackgroundResource(R.drawable.bt_notificacion_nueva);
            }
            // Types other than 62, 45 and 72 show no icon, also in a row reused from another type.
            switch (notificacion.getType()){
                case Notificacion.TIPO_AVISO_MODIFICACION_PARTIDO:
                    holder.avatar.setImageResource(R.drawable.ic_acta);
                    break;
                case Notificacion.TIPO_NUEVO_ARBITRO_PARTIDO:
                    holder.avatar.setImageResource(R.drawable.ic_notificacion_nuevo_arbitro);
                    break;
                case Notificacion.TIPO_ELIMINADO_ARBITRO_PARTIDO:
                    holder.avatar.setImageResource(R.drawable.ic_notificacion_eliminado_arbitro);
                    break;
                default:
                    holder.avatar.setImageDrawable(null);
                    break;
            }
            holder.mensaje.setText(notificacion.getText());
            // The time elapsed from the notification date to now fills the placeholder of the
            // hace_parametro string.
            holder.fecha.setText(context.getString(R.string.hace_parametro, Utiles.formatElapsedTime(context, System.currentTimeMillis(), notificacion.getDate())));
        }
        return (view);
    }

    /**
     * Caches the four row views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView mensaje, fecha;
        LinearLayout celda;
        ImageView avatar;
    }
}

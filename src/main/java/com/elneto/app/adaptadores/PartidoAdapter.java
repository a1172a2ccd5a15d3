/*
 * Builds one list row per match entry, showing the two captains' names and crests, the schedule
 * (weekday, time, date, place), tournament and round, and a colored status label. All data comes
 * from the Partido at the requested position in the array given to the constructor. Each call to
 * getView inflates a new row, so the shared view fields only ever point at the row being built at
 * that moment. Crest images load asynchronously through Picasso.
 */
package com.elneto.app.adaptadores;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneto.app.R;
import com.elneto.app.modelos.Partido;
import com.elneto.app.utiles.Utiles;

import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.squareup.picasso.Picasso;

public class PartidoAdapter extends ArrayAdapter<Partido>
{
    /**
     * Reassigned on every getView call, so these always refer to the most recently built row and
     * to no earlier one.
     */
    private TextView nombre,nombre2,resultado,fecha,hora,lugar,estadoActa,nombreTorneo,jornada;

    private  ImageView escudo1,escudo2,separadorActa;

    private LinearLayout bloqueDatos,bloqueResultado;

    private final Activity context;
    /**
     * The same array is handed to the superclass and indexed directly in getView by position.
     */
    private final Partido[] elementos;

    public PartidoAdapter(Activity context, Partido[] elementos)
    {
        super(context, R.layout.row_partido, elementos);
        this.context = context;
        this.elementos = elementos;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on each call and the recycled view argument is ignored, so every
        // row starts from the layout's defaults; the setters below that only run on non-empty data
        // rely on that.
        View rowView= inflater.inflate(R.layout.row_partido, null, true);

        Partido partido = elementos[position];

        // A null entry yields the bare inflated layout with nothing filled in.
        if (partido!=null)
        {
            nombre = (TextView) rowView.findViewById(R.id.argumento);
            nombre2 = (TextView) rowView.findViewById(R.id.argumento2);
            estadoActa = (TextView) rowView.findViewById(R.id.estado_acta);
            hora = (TextView) rowView.findViewById(R.id.hora);
            fecha = (TextView) rowView.findViewById(R.id.fecha);
            lugar = (TextView) rowView.findViewById(R.id.lugar);
            resultado = (TextView) rowView.findViewById(R.id.resultado);
            bloqueDatos = (LinearLayout) rowView.findViewById(R.id.bloque_datos);
            bloqueResultado = (LinearLayout) rowView.findViewById(R.id.bloque_resultado);
            escudo1 = (ImageView) rowView.findViewById(R.id.escudo_1);
            escudo2 = (ImageView) rowView.findViewById(R.id.escudo_2);
            nombreTorneo = (TextView) rowView.findViewById(R.id.nombre_tor);
            jornada = (TextView) rowView.findViewById(R.id.jornada);
            separadorActa = (ImageView) rowView.findViewById(R.id.separador_acta);

            // When a name is empty, the layout's default text and color stay in place.
            if (Utiles.isNotEmpty(partido.getNombreCapitan1())) {
                nombre.setTextColor(Color.parseColor("#202020"));
                nombre.setText(partido.getNombreCapitan1());
            }

            if (Utiles.isNotEmpty(partido.getNombreCapitan2())) {
                nombre2.setTextColor(Color.parseColor("#202020"));
                nombre2.setText(partido.getNombreCapitan2());
            }

            if (partido.getImgCapitan1()!=null && !partido.getImgCapitan1().equals("")) {
                Picasso.with(context)
                    .load(partido.getImgCapitan1())
                    .into(escudo1);
            }

            if (partido.getImgCapitan2()!=null && !partido.getImgCapitan2().equals("")) {
                Picasso.with(context)
                    .load(partido.getImgCapitan2())
                    .into(escudo2);
            }


            // The result block is always hidden here, so rows show schedule data only.
            bloqueResultado.setVisibility(View.GONE);
            bloqueDatos.setVisibility(View.VISIBLE);

            String hor = partido.getHora();
            // Keeps the first five characters, e.g. "18:30:00" becomes "18:30".
            if (hor != null && hor.length() > 0) {
                hor = hor.substring(0, 5);
            }
            // Prefix the time with the weekday name when the date can be parsed
            try {
                // This Date is local to the try block, so the later fecha.setText refers to the
                // TextView field. If the date is null or not in yyyy-MM-dd form, the parse throws,
                // the exception is swallowed and the label shows the time alone. Otherwise the
                // weekday is named in the default locale and capitalized, e.g. "saturday" and
                // "18:30" give "Saturday 18:30".
                final Date fecha = new SimpleDateFormat("yyyy-MM-dd").parse(partido.getFecha());
                hor = StringsKt.capitalize(new SimpleDateFormat("EEEE").format(fecha)) + " " + hor;
            } catch(Exception e) {}
            hora.setText(hor);
            fecha.setText(partido.getFecha());
            lugar.setText(partido.getLugar());

            if (Utiles.isNotEmpty(partido.getNombreTorneo())) {
                nombreTorneo.setText(partido.getNombreTorneo());
            }

            if (Utiles.isNotEmpty(partido.getTorneoJornada())) {
                jornada.setText(partido.getTorneoJornada());
            }


            // A postponed match shows the blue label whatever its estado value is.
            if(partido.isAplazado()){

                estadoActa.setVisibility(View.VISIBLE);
                estadoActa.setText(context.getString(R.string.aplazado));
                estadoActa.setTextColor(Color.parseColor("#428bca"));
            } else{

                // With estado 0, a nonzero actaPor shows the green "sent" label and zero shows the
                // orange "pending" one. Any other estado hides both the label and its separator.
                if(partido.getEstado()==0){
                    if(partido.getActaPor()!=0){
                        estadoActa.setVisibility(View.VISIBLE);
                        estadoActa.setText(context.getString(R.string.acta_enviada));
                        estadoActa.setTextColor(Color.parseColor("#40943f"));
                    } else{
                        estadoActa.setVisibility(View.VISIBLE);
                        estadoActa.setText(context.getString(R.string.pendiente));
                        estadoActa.setTextColor(Color.parseColor("#f19800"));
                    }
                } else{
                    separadorActa.setVisibility(View.GONE);
                    estadoActa.setVisibility(View.GONE);
                }
            }
        }
        return rowView;
    }
    
}

/*
 * Builds the rows of a pre-match checklist list: section headers, footers and timeline cards for
 * referees, teams, the match report and several task triggers. Callers append items in display
 * order with addHeader, addItem and addFooter. Headers and footers are plain strings whose indices
 * are kept in two sorted sets, and every other item must be a Tarjetatimeline. getItemViewType
 * maps each position to one of nine view types. getView inflates the matching layout once per new
 * row, caches its child views in a ViewHolder, and on every call binds the card's avatar,
 * confirmation check and status text.
 */
package com.elneto.app.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elneto.app.AppMileyenda;
import com.elneto.app.BuildConfig;
import com.elneto.app.R;
import com.elneto.app.componentes.CircleImageView;
import com.elneto.app.modelos.Partido;
import com.elneto.app.modelos.Tarjetatimeline;
import com.elneto.app.modelos.TarjetatimelineActa;
import com.elneto.app.modelos.TarjetatimelineArbitro;
import com.elneto.app.modelos.TarjetatimelineEquipo;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;
import java.util.TreeSet;

import com.squareup.picasso.Picasso;

public class PrePartidoAdapter extends BaseAdapter {

	/**
	 * Used for string and color resources and as the Picasso context when loading avatars.
	 */
	private Context context;
    /**
     * Holds header strings, footer strings and cards in display order, so its element types are
     * mixed. Items are only ever appended, so the positions recorded in sectionHeader and
     * sectionFooter stay valid.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();
    private LayoutInflater mInflater;

    /**
     * Positions in mData that are section headers. The TreeSet keeps them sorted so getView can
     * count the headers that come before a position with headSet.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    /**
     * Positions in mData that are footer strings; getItemViewType checks them only after the
     * header set.
     */
    private TreeSet<Integer> sectionFooter = new TreeSet<Integer>();

    /**
     * Row view types run from 0 to 8 and must stay below getViewTypeCount, because the ListView
     * keeps one recycle pool per type index.
     */
    public static final int TYPE_SEPARATOR = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_ARBITRO = 2;
    public static final int TYPE_EQUIPO = 3;
    public static final int TYPE_ACTA = 4;
    public static final int TYPE_MINUTO = 5;
    public static final int TYPE_ESTADISTICAS = 6;
    public static final int TYPE_OBSERVACIONES = 7;
    public static final int TYPE_ESTADISTICAS_EQUIPOS = 8;

    public PrePartidoAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends a card. It must be a Tarjetatimeline, since getItemViewType casts every item that is
     * neither a header nor a footer.
     */
    public void addItem(final Object item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Appends a footer string and records its index, which is size minus one right after the add.
     */
    public void addFooter(final String item) {
        mData.add(item);
        sectionFooter.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Appends a header string and records its index. For example, with two items already present,
     * the header lands at index 2.
     */
    public void addHeader(final String item) {
        mData.add(item);
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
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

    @Override
    public int getItemViewType(int position) {

        if(sectionHeader.contains(position)){
            return TYPE_SEPARATOR;
        }else if(sectionFooter.contains(position)){
            return TYPE_FOOTER;
        }else{
            Tarjetatimeline timeline = (Tarjetatimeline) mData.get(position);
            int viewtype = 0;

            // Tipo de tarjeta del timeline -> tipo de vista
            switch (timeline.getTipo()){
                case Tarjetatimeline.TARJETA_ARBITRO:
                    viewtype = TYPE_ARBITRO;
                    break;
                case Tarjetatimeline.TARJETA_EQUIPO:
                    viewtype = TYPE_EQUIPO;
                    break;
                case Tarjetatimeline.TARJETA_ACTA:
                    viewtype = TYPE_ACTA;
                    break;
                case Tarjetatimeline.TARJETA_MINUTO:
                    viewtype = TYPE_MINUTO;
                    break;
                case Tarjetatimeline.TARJETA_ESTADISTICAS:
                    viewtype = TYPE_ESTADISTICAS;
                    break;
                case Tarjetatimeline.TARJETA_OBSERVACIONES:
                    viewtype = TYPE_OBSERVACIONES;
                    break;
                case Tarjetatimeline.TARJETA_ESTADISTICAS_EQUIPOS:
                    viewtype = TYPE_ESTADISTICAS_EQUIPOS;
                    break;
                // An unrecognised card type is drawn with the blank footer layout instead of
                // failing.
                default:
                    viewtype = TYPE_FOOTER;
                    break;
            }

            return viewtype;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 9;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.row_header_prepartido, null);
                    holder.numero = (TextView)convertView.findViewById(R.id.numero);
                    holder.titulo = (TextView)convertView.findViewById(R.id.titulo);
                    break;
                case TYPE_FOOTER:
                    // The footer layout binds nothing, so its holder stays empty.
                    convertView = mInflater.inflate(R.layout.row_footer_prepartido, null);
                    break;
                case TYPE_ARBITRO:
                    convertView = mInflater.inflate(R.layout.row_arbitro_prepartido, null);
                    holder.imagen = (ImageView)convertView.findViewById(R.id.avatar_arbitro);
                    holder.titulo = (TextView)convertView.findViewById(R.id.nombre_arbitro);
                    holder.subtitulo = (TextView)convertView.findViewById(R.id.subtitulo);
                    holder.subtitulo2 = (TextView)convertView.findViewById(R.id.tipo_arbitro);
                    holder.check = (ImageView)convertView.findViewById(R.id.check);
                    holder.boton = (Button)convertView.findViewById(R.id.bt_confirmar_arbitro);
                    break;
                case TYPE_ESTADISTICAS:
                case TYPE_MINUTO:
                case TYPE_ESTADISTICAS_EQUIPOS:
                case TYPE_EQUIPO:
                case TYPE_OBSERVACIONES:
                    // These five card types share one layout; their icon, title and border differ
                    // and are applied at bind time below.
                    convertView = mInflater.inflate(R.layout.row_disparador_prepartido, null);
                    holder.imagen = (ImageView)convertView.findViewById(R.id.avatar);
                    holder.titulo = (TextView)convertView.findViewById(R.id.titulo);
                    holder.subtitulo = (TextView)convertView.findViewById(R.id.subtitulo);
                    holder.check = (ImageView)convertView.findViewById(R.id.check);
                    break;
                case TYPE_ACTA:
                    convertView = mInflater.inflate(R.layout.row_acta_prepartido, null);
                    holder.titulo = (TextView)convertView.findViewById(R.id.txt_resultado);
                    holder.imagen = (ImageView) convertView.findViewById(R.id.img_bt_acta);
                    holder.check = (ImageView)convertView.findViewById(R.id.check_acta);
                    holder.subtitulo = (TextView)convertView.findViewById(R.id.lbl_acta);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Se validan los diferentes tipos de cards
        // Separador
        if(type == TYPE_SEPARATOR){

            // The header number counts the headers before this position, plus one. With headers at
            // 0, 4 and 9, the header at 4 has a headSet size of 1 and shows 2. The addition runs
            // before the string concatenation because the expression is evaluated left to right.
            holder.numero.setText(sectionHeader.headSet(position).size()+1 + "");
			// The header title is the stored string itself.
			holder.titulo.setText(getItem(position) + "");

        }else{

            // Tarjeta arbitro
            if(type == TYPE_ARBITRO){

                // Cards of type TARJETA_ARBITRO must be TarjetatimelineArbitro instances for this
                // cast to succeed.
                final TarjetatimelineArbitro tarjetaArbitro = (TarjetatimelineArbitro)mData.get(position);

                // Without a picture a reused row shows the placeholder again.
                if(Utiles.isNotEmpty(tarjetaArbitro.getAvatar())) {
                    Picasso.with(context).load(tarjetaArbitro.getAvatar()).into(holder.imagen);
                } else {
                    // Cancelling first stops a load still pending for the row's previous card from
                    // landing after the placeholder is set.
                    Picasso.with(context).cancelRequest(holder.imagen);
                    holder.imagen.setImageResource(R.drawable.ic_empty_jugador);
                }

                // A confirmed referee gets the check and a grey bordered button. Otherwise a
                // rejected referee gets the same grey style with its own texts, and any other
                // value gets a blue button asking for availability.
                if(tarjetaArbitro.getAsistencia() == Partido.ASISTENCIA_ARBITRO_CONFIRMADA) {
                    holder.check.setVisibility(View.VISIBLE);
                    holder.subtitulo.setText(context.getString(R.string.asistencia_confirmada));
                    holder.boton.setText(context.getString(R.string.confirmado));
                    holder.boton.setBackgroundResource(R.drawable.bt_blanco_borde);
                    holder.boton.setTextColor(context.getResources().getColor(R.color.grisSilverSurfer));
                }else{
                    holder.check.setVisibility(View.GONE);
                    holder.subtitulo.setText(context.getString(tarjetaArbitro.getAsistencia()==Partido.ASISTENCIA_ARBITRO_RECHAZADA?R.string.asistencia_rechazada:R.string.asistencia_sin_confirmar));
                    holder.boton.setText(context.getString(tarjetaArbitro.getAsistencia()==Partido.ASISTENCIA_ARBITRO_RECHAZADA?R.string.rechazado:R.string.disponible_pregunta));
                    holder.boton.setBackgroundResource(tarjetaArbitro.getAsistencia()==Partido.ASISTENCIA_ARBITRO_RECHAZADA?R.drawable.bt_blanco_borde:R.drawable.bt_azul_liso);
                    holder.boton.setTextColor(context.getResources().getColor(tarjetaArbitro.getAsistencia()==Partido.ASISTENCIA_ARBITRO_RECHAZADA?R.color.grisSilverSurfer:R.color.blanco));
                }

                // Only the referee who matches the signed-in user's id sees the button.
                if(tarjetaArbitro.getUserId() == AppMileyenda.getInstance().getSesion().getId()){
                    holder.boton.setVisibility(View.VISIBLE);
                }else{
                    holder.boton.setVisibility(View.GONE);
                }

                holder.titulo.setText(tarjetaArbitro.getNombre());
                // Falls back to the generic referee label when the card has no referee type.
                holder.subtitulo2.setText(Utiles.isNotEmpty(tarjetaArbitro.getTipoArbitro())?tarjetaArbitro.getTipoArbitro():context.getString(R.string.arbitro));

            }else if(type != TYPE_FOOTER){

                // Tarjeta timeline
                final Tarjetatimeline tarjeta = (Tarjetatimeline)mData.get(position);

                if(type == TYPE_EQUIPO){

                    final TarjetatimelineEquipo tarjetatimeline = (TarjetatimelineEquipo)tarjeta;

                    // Without a badge a reused row shows none, as the layout does.
                    if(Utiles.isNotEmpty(tarjetatimeline.getAvatar())) {
                        Picasso.with(context).load(tarjetatimeline.getAvatar()).into(holder.imagen);
                    } else {
                        Picasso.with(context).cancelRequest(holder.imagen);
                        holder.imagen.setImageDrawable(null);
                    }

                    // The check and the subtitle are set in both branches, so the team's
                    // completion state always replaces whatever the recycled row showed.
                    if(tarjetatimeline.isAsistenciasCompletadas()) {
                        holder.check.setVisibility(View.VISIBLE);
                        holder.subtitulo.setText(context.getString(R.string.jugadores_confirmados));
                    }else{
                        holder.check.setVisibility(View.GONE);
                        holder.subtitulo.setText(context.getString(R.string.jugadores_sin_confirmar));
                    }

                    holder.titulo.setText(tarjetatimeline.getNombre());

                }else if(type == TYPE_ACTA){

                    final TarjetatimelineActa tarjetatimeline = (TarjetatimelineActa)tarjeta;

                    // A non-empty result replaces the report button image with the score text and
                    // marks the card completed. Otherwise the image is shown again and the text
                    // hidden, which resets a recycled row that was showing a score.
                    if(Utiles.isNotEmpty(tarjetatimeline.getResultado())){
                        holder.titulo.setVisibility(View.VISIBLE);
                        holder.imagen.setVisibility(View.GONE);
                        holder.titulo.setText(tarjetatimeline.getResultado());
                        holder.check.setVisibility(View.VISIBLE);
                        holder.subtitulo.setText(context.getString(R.string.completado));

                    }else{
                        holder.titulo.setVisibility(View.GONE);
                        holder.check.setVisibility(View.GONE);
                        holder.subtitulo.setText(context.getString(R.string.pendiente));
                        holder.imagen.setVisibility(View.VISIBLE);
                    }

                }else if(type == TYPE_MINUTO){

                    ((CircleImageView) holder.imagen).setBorderWidth(0);
                    // These trigger cards take their icon and title from fixed resources; only the
                    // completion state comes from the card. The cast above requires this layout's
                    // avatar to be a CircleImageView.
                    holder.imagen.setImageResource(R.drawable.ic_minuto);
                    holder.titulo.setText(context.getString(R.string.minuto_minuto));

                    // Completion is read from the card content's "completado" flag. Null content
                    // counts as pending.
                    if (tarjeta.getContenido() != null && tarjeta.getContenido().optBoolean("completado")) {
                        holder.check.setVisibility(View.VISIBLE);
                        holder.subtitulo.setText(context.getString(R.string.completado));
                    } else {
                        holder.check.setVisibility(View.GONE);
                        holder.subtitulo.setText(context.getString(R.string.pendiente));
                    }

                }else if(type == TYPE_ESTADISTICAS) {

                    ((CircleImageView) holder.imagen).setBorderWidth(0);
                    holder.imagen.setImageResource(R.drawable.ic_estadisticas);
                    // The build flavor decides whether this card is titled as participation or as
                    // statistics.
                    if (BuildConfig.APP_FLAVOR.isParticipacion())
                        holder.titulo.setText(context.getString(R.string.participacion));
                    else
                        holder.titulo.setText(context.getString(R.string.estadisticas));

                    // Same completion rule as the minute-by-minute card: null content or an unset
                    // flag shows pending.
                    if (tarjeta.getContenido() != null && tarjeta.getContenido().optBoolean("completado")) {
                        holder.check.setVisibility(View.VISIBLE);
                        holder.subtitulo.setText(context.getString(R.string.completado));
                    } else {
                        holder.check.setVisibility(View.GONE);
                        holder.subtitulo.setText(context.getString(R.string.pendiente));
                    }

                }else if(type == TYPE_ESTADISTICAS_EQUIPOS){

                    ((CircleImageView) holder.imagen).setBorderWidth(0);
                    // Loads the drawable through ContextCompat instead of setImageResource; the
                    // completion rule below is the same as for the other trigger cards.
                    holder.imagen.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_chart_line));
                    holder.titulo.setText(context.getString(R.string.team_stats));

                    if (tarjeta.getContenido() != null && tarjeta.getContenido().optBoolean("completado")) {
                        holder.check.setVisibility(View.VISIBLE);
                        holder.subtitulo.setText(context.getString(R.string.completado));
                    } else {
                        holder.check.setVisibility(View.GONE);
                        holder.subtitulo.setText(context.getString(R.string.pendiente));
                    }

                }else if(type == TYPE_OBSERVACIONES){

                    ((CircleImageView) holder.imagen).setBorderWidth(0);
                    holder.imagen.setImageResource(R.drawable.ic_observaciones);
                    holder.titulo.setText(context.getString(R.string.observaciones));

                    // Same completion rule as the other trigger cards.
                    if (tarjeta.getContenido() != null && tarjeta.getContenido().optBoolean("completado")) {
                        holder.check.setVisibility(View.VISIBLE);
                        holder.subtitulo.setText(context.getString(R.string.completado));
                    } else {
                        holder.check.setVisibility(View.GONE);
                        holder.subtitulo.setText(context.getString(R.string.pendiente));
                    }

                }
            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views. Each layout fills only the fields it has, so boton is null
     * outside referee rows and numero is null outside headers.
     */
    public static class ViewHolder {
        public TextView titulo;
        public TextView subtitulo;
        public TextView subtitulo2;
        public ImageView imagen;
        public ImageView check;
        public TextView numero;
        public Button boton;
    }

}

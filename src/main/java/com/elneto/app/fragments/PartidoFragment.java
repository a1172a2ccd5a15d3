package com.elneto.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.elneto.app.AppMileyenda;
import com.elneto.app.BuildConfig;
import com.elneto.app.BuscarLocalizacion;
import com.elneto.app.R;
import com.elneto.app.modelos.Partido;
import com.elneto.app.modelos.ResultadoParcial;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.squareup.picasso.Picasso;

/**
 * Read-only view of one match: date, time, place, referee, partial scores, points, captains and
 * results. All of it is filled from a single request.
 */
public class PartidoFragment extends Fragment {
    // Views de la interfaz grafica
    private View view;
    private LinearLayout cargando;
    private ScrollView scrollview;
    private TextView textoVs;
    private LinearLayout linearFecha;
    private LinearLayout linearSituacion;
    private LinearLayout btFecha;
    private LinearLayout btHora;
    private TextView fecha;
    private TextView hora;
    private TextView lugar;
    private CardView bloqueArbitro;
    private TextView nombreArbitro;
    private ImageView imgArbitro;
    private CardView bloqueParciales;
    private TextView txtParciales;
    private LinearLayout cabeceraEquipo1;
    private LinearLayout bloqueResultado1;
    private RelativeLayout cabeceraEquipo2;
    private LinearLayout bloqueResultado2;
    private ImageView yoImagen;
    private TextView nombreCapitan1;
    private ImageView visitanteImagen;
    private TextView nombreCapitan2;
    private CardView bloquePuntuacion;
    private TextView puntuacionGanar;
    private TextView puntuacionEmpatar;
    private TextView puntuacionPerder;
    // Partido que se visualiza
    private Partido partidoActual;
    // ID partido
    private int idPartido;
    // Actividad actual
    private Activity actividad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtiene variables de los argumentos
        Bundle b = getArguments();
        // idPartido is set only when the "id_partido" key is present. Otherwise it stays 0, and
        // the request is sent with juego_id 0.
        if (b != null && b.containsKey("id_partido")) {
            idPartido = b.getInt("id_partido");
        }

        // Referencia a la actividad
        actividad = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflamos el layout para este fragmento
        view = inflater.inflate(R.layout.fragment_partido_torneo, container, false);

        // Guarda los campos de la interfaz grafica en variables
        cargando = (LinearLayout) view.findViewById(R.id.cargando);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        textoVs = (TextView) view.findViewById(R.id.vs);
        linearFecha = (LinearLayout) view.findViewById(R.id.contenedor_fecha);
        linearSituacion = (LinearLayout) view.findViewById(R.id.contenedor_donde);
        bloqueArbitro = (CardView) view.findViewById(R.id.bloque_arbitro);
        nombreArbitro = (TextView) view.findViewById(R.id.arbitro_nombre);
        imgArbitro = (ImageView) view.findViewById(R.id.img_arbitro);
        bloqueParciales = (CardView) view.findViewById(R.id.bloque_parciales);
        txtParciales = (TextView) view.findViewById(R.id.parciales);
        cabeceraEquipo1 = (LinearLayout) view.findViewById(R.id.cabecera_equipo1);
        bloqueResultado1 = (LinearLayout) view.findViewById(R.id.bloque_resultado1);
        cabeceraEquipo2 = (RelativeLayout) view.findViewById(R.id.cabecera_equipo2);
        bloqueResultado2 = (LinearLayout) view.findViewById(R.id.bloque_resultuado2);
        lugar = (TextView) view.findViewById(R.id.lugar);
        btFecha = (LinearLayout) view.findViewById(R.id.bt_fecha);
        fecha = (TextView) view.findViewById(R.id.fecha);
        btHora = (LinearLayout) view.findViewById(R.id.bt_hora);
        hora = (TextView) view.findViewById(R.id.hora);
        visitanteImagen = (ImageView) view.findViewById(R.id.visitante_imagen);
        yoImagen = (ImageView) view.findViewById(R.id.yo_imagen);
        nombreCapitan1 = (TextView) view.findViewById(R.id.nombre_capitan1);
        nombreCapitan2 = (TextView) view.findViewById(R.id.nombre_capitan2);
        bloquePuntuacion = (CardView) view.findViewById(R.id.bloque_puntuacion);
        puntuacionGanar = (TextView) view.findViewById(R.id.puntuacion_ganar);
        puntuacionEmpatar = (TextView) view.findViewById(R.id.puntuacion_empatar);
        puntuacionPerder = (TextView) view.findViewById(R.id.puntuacion_perder);

        // Carga los datos del partido
        PartidoTask tareaCargarPartido = new PartidoTask();
        tareaCargarPartido.execute();
        return view;
    }

    /** Tarea asíncrona para cargar los datos del partido */
    private class PartidoTask extends AsyncTask<String, Void, Partido> {

        private final Conector conector;

        /** Constructor */
        PartidoTask() {
            conector = new Conector("juegos");
        }

        /** Acciones a realizar antes de la tarea */
        @Override
        protected void onPreExecute() {
            // The content is hidden while loading, so fields the layout has not filled yet are not
            // visible.
            scrollview.setVisibility(View.GONE);
            cargando.setVisibility(View.VISIBLE);
        }

        /** Tarea a realizar */
        @Override
        protected Partido doInBackground(String... params) {
            try {
                conector.addParam("juego_id", idPartido);
                String httpResponse = conector.send(AppMileyenda.API_VERSION_5);

                // Partido actual
                partidoActual = ServicioParser.parseJuego(httpResponse);
                return partidoActual;
            } catch (Exception e) {
                e.printStackTrace();
                actividad.runOnUiThread(() -> Toast.makeText(actividad, R.string.noconex, Toast.LENGTH_LONG).show());
            }
            return null;
        }

        /** Al finalizar la tarea */
        @Override
        protected void onPostExecute(Partido result) {
            // The scroll view is shown again even when the load failed. It then displays the
            // layout's defaults with the results blocks untouched, and a lost connection has been
            // told in doInBackground.
            cargando.setVisibility(View.GONE);
            scrollview.setVisibility(View.VISIBLE);
            // Si se obtuvieron los datos del partido
            if (result != null) {
                // Seteo los datos del partido en el fragmento
                partidoActual = result;

                // Fecha
                if (Utiles.isNotEmpty(partidoActual.getFecha())) {
                    Calendar mFecha = Calendar.getInstance();
                    String fechaFinalSTR = result.getFecha();
                    // Formato fecha
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        mFecha.setTime(sdf.parse(fechaFinalSTR));
                        int anyo = mFecha.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so nombreMes receives 0–11. For example, a
                        // March date gives mes 2.
                        int mes = mFecha.get(Calendar.MONTH);
                        int dia = mFecha.get(Calendar.DAY_OF_MONTH);
                        fecha.setText(dia + " " + Utiles.getNombreMes(actividad, mes) + " " + anyo);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Hora
                if (Utiles.isNotEmpty(partidoActual.getHora()))
                    hora.setText(partidoActual.getHora());
                // Lugar
                if (Utiles.isNotEmpty(partidoActual.getLugar())) {
                    lugar.setText(partidoActual.getLugar());
                    // Evento clic para mostrar la localizacion del partido
                    linearSituacion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentLocalizacion = new Intent(actividad, BuscarLocalizacion.class);
                            // Pongo en los extras la localizacion
                            if (partidoActual != null) {
                                Bundle b = new Bundle();
                                b.putString("latitud", partidoActual.getLatitud());
                                b.putString("longitud", partidoActual.getLongitud());
                                b.putString("direccion", partidoActual.getLugar());
                                intentLocalizacion.putExtras(b);
                            }
                            // Lanzo la actividad de localizacion
                            startActivity(intentLocalizacion);
                        }
                    });
                }
                // Arbitro
                if (Utiles.isNotEmpty(partidoActual.getNombreArbitro())) {
                    bloqueArbitro.setVisibility(View.VISIBLE);
                    nombreArbitro.setText(partidoActual.getNombreArbitro());
                    // Avatar arbitro
                    if (Utiles.isNotEmpty(partidoActual.getAvatarArbitro()))
                        Picasso.with(actividad).load(partidoActual.getAvatarArbitro()).into(imgArbitro);
                } else {
                    // Oculto el bloque arbitro
                   bloqueArbitro.setVisibility(View.GONE);
                }
                // Parciales
                if (partidoActual.getParciales() != null && partidoActual.getParciales().size() > 0) {
                    bloqueParciales.setVisibility(View.VISIBLE);
                    txtParciales.setText("");
                    // Recorre la lista de parciales del partido
                    for (ResultadoParcial resultado : partidoActual.getParciales()) {
                        // Obtiene los parciales separados por un espacio
                        txtParciales.setText(txtParciales.getText() + resultado.getPuntuacion1() + "-" + resultado.getPuntuacion2() + " ");
                    }
                } else {
                    // Oculto el bloque de parciales
                    bloqueParciales.setVisibility(View.GONE);
                }
                // Bloque puntuacion por ganar, perder, empatar
                if (Utiles.isNotEmpty(partidoActual.getEditarPuntos()) && Integer.parseInt(partidoActual.getEditarPuntos()) == Partido.EDITAR_PUNTOS_ACTIVADO) {
                    bloquePuntuacion.setVisibility(View.VISIBLE);
                    if (Utiles.isNotEmpty(partidoActual.getPuntosGanar()))
                        puntuacionGanar.setText(partidoActual.getPuntosGanar());
                    if (Utiles.isNotEmpty(partidoActual.getPuntosEmpatar()))
                        puntuacionEmpatar.setText(partidoActual.getPuntosEmpatar());
                    if (Utiles.isNotEmpty(partidoActual.getPuntosPerder()))
                        puntuacionPerder.setText(partidoActual.getPuntosPerder());

                } else {
                    bloquePuntuacion.setVisibility(View.GONE);
                }
                // Oculta la puntuacion segun el sabor de la app
                if (BuildConfig.APP_FLAVOR.ocultaPuntuacion())
                    bloquePuntuacion.setVisibility(View.GONE);

                // Image y nombre de los capitanes
                bindCaptains();

                // Muestra los datos del resultado del partido
                cabeceraEquipo1.setVisibility(View.VISIBLE);
                bloqueResultado1.setVisibility(View.VISIBLE);
                textoVs.setVisibility(View.VISIBLE);
                cabeceraEquipo2.setVisibility(View.VISIBLE);
                bloqueResultado2.setVisibility(View.VISIBLE);
                // Muestra el tipo de puntuacion para el deporte del partido
                TextView tipo_puntuacion1 = (TextView) view.findViewById(R.id.tipo_puntuacion1); // TextView para el tipo de puntuacion del partido
                TextView tipo_puntuacion2 = (TextView) view.findViewById(R.id.tipo_puntuacion2);
                TextView resultado1 = (TextView) view.findViewById(R.id.resultado1); // TextView donde se muestra el resultado del primer equipo
                TextView resultado2 = (TextView) view.findViewById(R.id.resultado2);
                // Tipo puntuacion
                tipo_puntuacion1.setText(Utiles.tipoPuntuacion(actividad, result.getIdDeporte()));
                tipo_puntuacion2.setText(Utiles.tipoPuntuacion(actividad, result.getIdDeporte()));
                // Resultado 1 y 2
                resultado1.setText(""+partidoActual.getResultado1());
                resultado2.setText(""+partidoActual.getResultado2());

                // Quito los evento de la fecha
                linearFecha.setOnClickListener(null);
                btFecha.setOnClickListener(null);
                btHora.setOnClickListener(null);
            } else {
                // A failed load is only logged; nothing is shown to the user.
                Log.info("No hay Partido");
            }
        }
    }

    /**
     * Requires partidoActual to be non-null, which holds because it is only called after the null
     * check in onPostExecute. The placeholder text is set first and stays when a name is empty.
     * Captain 1's name must also be non-null, since length() is called on it directly.
     */
    public void bindCaptains() {
        // Nombre capitan 1
        nombreCapitan1.setText(R.string.pendiente);
        // Si esta relleno
        if (partidoActual.getNombreCapitan1().length() != 0){
            nombreCapitan1.setText(partidoActual.getNombreCapitan1());
        }
        // Imagen capitan 1
        if (Utiles.isNotEmpty(partidoActual.getImgCapitan1()))
            Picasso.with(actividad).load(partidoActual.getImgCapitan1()).into(yoImagen);

        // Nombre capitan 2
        nombreCapitan2.setText(R.string.pendiente);
        // Si esta relleno
        if (Utiles.isNotEmpty(partidoActual.getNombreCapitan2())){
            nombreCapitan2.setText(partidoActual.getNombreCapitan2());
        }
        // Imagen capitan 2
        if (Utiles.isNotEmpty(partidoActual.getImgCapitan2()))
            Picasso.with(actividad).load(partidoActual.getImgCapitan2()).into(visitanteImagen);
    }
}

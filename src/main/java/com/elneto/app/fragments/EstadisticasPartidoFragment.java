/*
 * Shows per-player statistics for a match's two teams as a table loaded from a web service, and
 * lets the user edit them. onCreateView wires two team buttons and an import card, then starts
 * EstadisticasTask. Its onPostExecute stores team names, ids and player lists in fields and draws
 * the table for the selected team. Tapping a player row either toggles the playing flag and sends
 * it at once (basic flavor) or opens showPlayerStatsDialog, whose save also sends. Both paths use
 * EnviarEstadisticasJugador, which posts that player and redraws the table on success. The
 * selected team button is shared state: the table, the dialog, the import card and the send task
 * each pick their team from it.
 */
package com.elneto.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.elneto.app.AppMileyenda;
import com.elneto.app.BuildConfig;
import com.elneto.app.EstadisticasActivity;
import com.elneto.app.ImportarJugadorActivity;
import com.elneto.app.PerfilJugador;
import com.elneto.app.R;
import com.elneto.app.adaptadores.IncidenciasAdapter;
import com.elneto.app.adaptadores.IncidenciasInfoAdapter;
import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.modelos.Incidencia;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.modelos.Partido;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;

import java.util.ArrayList;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class EstadisticasPartidoFragment extends Fragment implements OnClickListener {

    /**
     * Request code used to start ImportarJugadorActivity; onActivityResult matches on it.
     */
    public static final int REQUEST_IMPORTAR_JUGADOR = 1;
    private View view;
    private int idPartido;
    private Activity actividad;
    private LinearLayout cargando, contenido;

    private ListView listado;

    private IncidenciasInfoAdapter adapter;

    private ScrollView scrollview;
    private LinearLayout sinEstadisticas;

    private CardView cardviewImportar;
    /**
     * Read from the arguments. Together with tipoCompeticion and finalizado it decides whether the
     * import card is shown.
     */
    private boolean puedeImportar;
    private TextView textImportarJugador;
    /**
     * Team ids come from positions 4 and 5 of the stats response and are passed as equipo_id to
     * the import screen.
     */
    private int capitan1Id;
    private int capitan2Id;

    private String capitan1Nombre;

    private String capitan2Nombre;

    private int tipoCompeticion;
    /**
     * When true, player rows get no click listener and the dialog checkbox gets no listener, so
     * nothing can be edited.
     */
    private boolean finalizado;

    /**
     * Replaced as whole lists by EstadisticasTask. The row indices passed to the dialog and the
     * send task are positions in whichever of these lists is selected.
     */
    private ArrayList<Jugador> jugadoresEq1;

    private ArrayList<Jugador> jugadoresEq2;
    private Button btEquipo1;
    private Button btEquipo2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value is read only if its key is present. A missing key keeps the default 0 or
        // false; for example, without puede_importar the import card stays hidden.
        Bundle parametros = getArguments();
        if (parametros.containsKey("id_partido")) idPartido = parametros.getInt("id_partido");
        if (parametros.containsKey("finalizado")) finalizado = parametros.getBoolean("finalizado");
        if (parametros.containsKey("tipo_competicion"))
            tipoCompeticion = parametros.getInt("tipo_competicion");
        if (parametros.containsKey("puede_importar")) puedeImportar = parametros.getBoolean("puede_importar");
        actividad = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.estadisticas_partido_fragment, container, false);
        actividad = getActivity();
        cargando = view.findViewById(R.id.cargando);
        contenido = view.findViewById(R.id.contenido);
        // por si no hay estadisticas
        sinEstadisticas = view.findViewById(R.id.sin_estadisticas);
        scrollview = view.findViewById(R.id.scrollview);
        btEquipo1 = view.findViewById(R.id.bt_estadisticas_equipo1);
        btEquipo1.setOnClickListener(this);
        btEquipo2 = view.findViewById(R.id.bt_estadisticas_equipo2);
        btEquipo2.setOnClickListener(this);
        cardviewImportar = view.findViewById(R.id.cardview_importar_jugador);
        cardviewImportar.setOnClickListener(this);
        textImportarJugador = view.findViewById(R.id.text_importar_jugador);
        // Starting with empty lists means a team button tapped before loading finishes shows the
        // no-statistics panel instead of reading a null list.
        jugadoresEq1 = new ArrayList<>();
        jugadoresEq2 = new ArrayList<>();
        // The task's onPostExecute runs later on the main thread, after this method has returned,
        // so the team-1 selection set below is already in place when it chooses which list to
        // draw.
        new EstadisticasTask().execute();

        if (BuildConfig.APP_FLAVOR.isBasic()) {
            textImportarJugador.setVisibility(View.GONE);
            cardviewImportar.setVisibility(View.GONE);
        } else {
            // Import is offered only for team competitions on unfinished matches when the caller
            // allowed it. The basic flavor never shows it.
            if (tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS && !finalizado && puedeImportar) {
                textImportarJugador.setVisibility(View.VISIBLE);
                cardviewImportar.setVisibility(View.VISIBLE);
            } else {
                textImportarJugador.setVisibility(View.GONE);
                cardviewImportar.setVisibility(View.GONE);
            }
        }
        // Team 1 is selected by default. Every later choice of team list reads this selection.
        btEquipo1.setSelected(true);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads all statistics only when the import screen reports RESULT_IMPORTADO_JUGADOR. Any
        // other result leaves the table unchanged.
        if (requestCode == REQUEST_IMPORTAR_JUGADOR) {
            if (resultCode == ImportarJugadorActivity.RESULT_IMPORTADO_JUGADOR) {
                new EstadisticasTask().execute();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The three checks are separate ifs, but they compare against three different views, so at
        // most one branch runs per click.
        if (view == btEquipo1) {
            btEquipo1.setSelected(true);
            btEquipo2.setSelected(false);

            populateStatsTable(jugadoresEq1);
        }
        if (view == btEquipo2) {
            btEquipo1.setSelected(false);
            btEquipo2.setSelected(true);

            populateStatsTable(jugadoresEq2);
        }
        if (view == cardviewImportar) {
            Intent intentJugadores = new Intent(actividad, ImportarJugadorActivity.class);
            Bundle datos = new Bundle();
            // The team sent to the import screen follows the selected button: team 1's id and name
            // if it is selected, otherwise team 2's.
            if (btEquipo1.isSelected()) {
                datos.putInt("equipo_id", capitan1Id);
                datos.putString("equipo_nombre", capitan1Nombre);
            } else {
                datos.putInt("equipo_id", capitan2Id);
                datos.putString("equipo_nombre", capitan2Nombre);
            }

            intentJugadores.putExtras(datos);
            startActivityForResult(intentJugadores, REQUEST_IMPORTAR_JUGADOR);
        }
    }

    /**
     * Rebuilds the table from scratch: one header row, then one row per player. The stat columns
     * come from the first player's incidencias, so players need the same incidencias in the same
     * order for the columns to line up.
     */
    public void populateStatsTable(final ArrayList<Jugador> jugadores) {

        TableLayout tabla = view.findViewById(R.id.tabla);
        // Clearing first lets this run repeatedly without duplicating rows: on team switch, after
        // a reload and after each successful send.
        tabla.removeAllViews();
        tabla.setColumnStretchable(1, true);
        tabla.setShrinkAllColumns(true);
        tabla.setStretchAllColumns(true);
        // Converts dp to pixels. For example, density 2.0 gives 12 px row padding and an 8 px top
        // margin.
        float escala = actividad.getResources().getDisplayMetrics().density;

        // A null or empty list swaps the scroll view for the no-statistics panel and returns
        // before jugadores.get(0) is read.
        if (jugadores == null || jugadores.size() == 0) {
            scrollview.setVisibility(View.GONE);
            sinEstadisticas.setVisibility(View.VISIBLE);
            return;
        } else {
            scrollview.setVisibility(View.VISIBLE);
            sinEstadisticas.setVisibility(View.GONE);
        }

        // Fila cabecera
        final TableRow fila = new TableRow(actividad);
        fila.setBackgroundResource(R.drawable.celda_tabla);
        int padding = (int) (6 * escala);
        fila.setPadding(padding, padding, padding, padding);
        // Tapping the header row opens the dialog that explains each stat column.
        fila.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showIncidenciasInfoDialog(jugadores);
            }
        });

        TextView cabecera = new TextView(actividad);
        cabecera.setText(actividad.getResources().getString(R.string.juega));
        cabecera.setTypeface(null, Typeface.BOLD);
        cabecera.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
        cabecera.setGravity(Gravity.LEFT);
        fila.addView(cabecera);

        TextView cabeceraJugador = new TextView(actividad);
        cabeceraJugador.setText(actividad.getResources().getString(R.string.jugador));
        cabeceraJugador.setTypeface(null, Typeface.BOLD);
        cabeceraJugador.setPadding(0, 0, 40, 0);
        cabeceraJugador.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
        cabeceraJugador.setGravity(Gravity.CENTER);
        fila.addView(cabeceraJugador);

        // Header labels are the names of the first player's incidencias, formatted by
        // Utiles.formatHeader.
        for (Incidencia incidencia : (ArrayList<Incidencia>) jugadores.get(0).getIncidencias()) {
            TextView incidenciaView = new TextView(actividad);
            incidenciaView.setText(Utiles.formatHeader(incidencia.getName()));
            incidenciaView.setTypeface(null, Typeface.BOLD);
            incidenciaView.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
            incidenciaView.setGravity(Gravity.CENTER);
            fila.addView(incidenciaView);
        }
        tabla.addView(fila);

        for (int i = 0; i < jugadores.size(); i++) {

            final Jugador jugador = jugadores.get(i);
            // Fila jugador
            TableRow filaJugador = new TableRow(actividad);
            filaJugador.setBackgroundResource(R.drawable.celda_tabla);
            filaJugador.setPadding(padding, padding, padding, padding);
            filaJugador.setGravity(Gravity.CENTER_VERTICAL);
            TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Also reused below as all four margins around the sanction icon.
            int marginTop = (int) (4 * escala);
            trParams.setMargins(0, marginTop, 0, 0);
            filaJugador.setLayoutParams(trParams);

            // Columna juega (boolean)
            final CheckBox checkJuega = new CheckBox(actividad);
            checkJuega.setGravity(Gravity.CENTER);
            checkJuega.setClickable(false);
            checkJuega.setTag(i);
            // Sanctioned players get the sanction icon in place of the box, disabled. Players with
            // state 0 get a disabled, unchecked box. Everyone else is checked only when their
            // playing value equals JUEGA.
            if (jugador.getSuspended() == Jugador.SANCIONADO) {
                checkJuega.setButtonDrawable(R.drawable.ic_sancionado);
                checkJuega.setEnabled(false);
                TableRow.LayoutParams paramsCheck = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsCheck.leftMargin = marginTop;
                paramsCheck.rightMargin = marginTop;
                paramsCheck.topMargin = marginTop;
                paramsCheck.bottomMargin = marginTop;
                checkJuega.setLayoutParams(paramsCheck);
            } else {
                if (jugador.getState() == 0) checkJuega.setEnabled(false);
                else checkJuega.setChecked(jugadores.get(i).getPlaying() == Jugador.JUEGA);
            }
            filaJugador.addView(checkJuega);

            // Columna jugador
            TextView colJugador = new TextView(actividad);

            // With a dorsal the cell reads, for example, "7. " followed by the name; without one
            // it shows just the name.
            if (Utiles.isNotEmpty(jugador.getDorsal()))
                colJugador.setText(jugador.getDorsal() + ". " + jugador.getName());
            else colJugador.setText(jugador.getName());

            // Long names are cut to one line about 8 ems wide with a trailing ellipsis, leaving
            // room for the stat columns.
            colJugador.setMaxEms(8);
            colJugador.setSingleLine(true);
            colJugador.setEllipsize(TruncateAt.END);
            colJugador.setHorizontallyScrolling(false);
            // Players with state 1 get dark text; any other state is greyed out.
            if (jugador.getState() == 1)
                colJugador.setTextColor(Color.parseColor("#535353"));
            else colJugador.setTextColor(Color.parseColor("#d2d2d2"));
            colJugador.setGravity(Gravity.LEFT);
            filaJugador.addView(colJugador);

            // Columnas incidencias
            for (Incidencia incidencia : (ArrayList<Incidencia>) jugador.getIncidencias()) {
                TextView item = new TextView(actividad);

                item.setText(incidencia.getValue());
                // An empty value is shown as "-" in light grey instead of a blank cell.
                if (Utiles.isNotEmpty(incidencia.getValue())) item.setTextColor(Color.parseColor("#535353"));
                else {
                    item.setText("-");
                    item.setTextColor(Color.parseColor("#d2d2d2"));
                }
                item.setGravity(Gravity.CENTER);
                filaJugador.addView(item);
            }

            tabla.addView(filaJugador);

            // Guardar en el tag la posición de los jugadores
            filaJugador.setTag(i);

            // Rows of a finished match get no listener, so tapping them does nothing.
            if (!finalizado) {
                filaJugador.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in order. A sanctioned player or one with state 0 only
                        // gets a message. The basic flavor toggles playing and sends at once.
                        // Other flavors open the stats dialog.
                        if (jugador.getSuspended() == Jugador.SANCIONADO) {
                            Toast.makeText(actividad, actividad.getResources().getString(R.string.jugador_sancionado), Toast.LENGTH_LONG).show();
                        } else if (jugador.getState() == 0) {
                            Toast.makeText(actividad, actividad.getResources().getString(R.string.no_asiste), Toast.LENGTH_LONG).show();
                        } else if (BuildConfig.APP_FLAVOR.isBasic()) {
                            // En esta versión solo se alterna si el jugador juega y se guarda
                            if (jugador.getPlaying() == Jugador.JUEGA) {
                                // A starter who is playing cannot be unchecked; only a message is
                                // shown and nothing is sent.
                                if (jugador.isStarter()) {
                                    Toast.makeText(actividad, R.string.titular_cannot_uncheck, Toast.LENGTH_LONG).show();
                                } else {
                                    // The model and checkbox change before the request starts, so
                                    // the row already shows the new flag while it runs.
                                    jugador.setPlaying(Jugador.NO_JUEGA);
                                    checkJuega.setChecked(false);
                                    new EnviarEstadisticasJugador((int) filaJugador.getTag()).execute();
                                }
                            } else {
                                jugador.setPlaying(Jugador.JUEGA);
                                checkJuega.setChecked(true);
                                new EnviarEstadisticasJugador((int) filaJugador.getTag()).execute();
                            }
                        } else {
                            // Abrir estadisticas jugador
                            showPlayerStatsDialog((Integer) v.getTag(), jugador.getId(), Utiles.isNotEmpty(jugador.getDorsal()) ? jugador.getDorsal() + ". " + jugador.getName() : jugador.getName(), jugador.getAvatar());
                        }
                    }
                });
            }
        }
    }

    /**
     * pos indexes the selected team's list. That list is captured once when the dialog opens and
     * used by every listener below.
     */
    private void showPlayerStatsDialog(final int pos, final int id_jugador, String datosJugador, String fotoJugador) {
        final AlertDialog pregunta = new AlertDialog.Builder(actividad).create();

        View popup = actividad.getLayoutInflater().inflate(R.layout.popup_estadisticas, null);
        pregunta.setView(popup);
        pregunta.setCancelable(true);

        final ArrayList<Jugador> jugadores = (btEquipo1.isSelected() ? jugadoresEq1 : jugadoresEq2);
        final ListView listadoEstadisticas = popup.findViewById(R.id.listado_estadisticas);
        final TextView nombre = popup.findViewById(R.id.nombre_jugador);
        final ImageView avatar = popup.findViewById(R.id.avatar);
        final CheckBox checkJuegaAsiste = popup.findViewById(R.id.check_juega_asiste);

        // Same three cases as the table's checkbox: sanctioned, state 0, or checked only when
        // playing.
        if (jugadores.get(pos).getSuspended() == Jugador.SANCIONADO) {
            checkJuegaAsiste.setButtonDrawable(R.drawable.ic_sancionado);
            checkJuegaAsiste.setEnabled(false);
        } else if (jugadores.get(pos).getState() == 0) {
            checkJuegaAsiste.setEnabled(false);
        } else {
            checkJuegaAsiste.setChecked(jugadores.get(pos).getPlaying() == Jugador.JUEGA);


            if (!finalizado) {
                // The checkbox writes the playing flag straight to the player model. Cancelling
                // puts the earlier flag back, and the change is sent only on save.
                checkJuegaAsiste.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((CheckBox) v).isChecked()) {
                            jugadores.get(pos).setPlaying(Jugador.JUEGA);
                        } else {
                            jugadores.get(pos).setPlaying(Jugador.NO_JUEGA);
                        }
                    }
                });
            }
        }

        // The adapter edits the player's incidencias. On save, its getElementos() result is
        // written back to the player before sending.
        final IncidenciasAdapter adapterIncidencias = new IncidenciasAdapter(actividad, jugadores.get(pos).getIncidencias());
        listadoEstadisticas.setAdapter(adapterIncidencias);

        RelativeLayout btPerfilJugador = popup.findViewById(R.id.bt_perfil_jugador);
        btPerfilJugador.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPerfil = new Intent(actividad, PerfilJugador.class);
                Bundle datos = new Bundle();
                datos.putInt("id", id_jugador);
                intentPerfil.putExtras(datos);
                startActivity(intentPerfil);
            }
        });

        FrameLayout guardar = popup.findViewById(R.id.guardar);
        guardar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save does nothing for a player whose state is not 1: the dialog stays open and
                // nothing is sent.
                if (jugadores.get(pos).getState() == 1) {
                    jugadores.get(pos).setIncidencias(adapterIncidencias.getElementos());
                    new EnviarEstadisticasJugador(pos).execute();
                    pregunta.cancel();
                }
            }
        });

        // Captured before any checkbox click, so it holds the playing value shown when the dialog
        // opened.
        final int juegaAnterior = jugadores.get(pos).getPlaying();
        FrameLayout cancelar = popup.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jugadores.get(pos).setPlaying(juegaAnterior);
                pregunta.cancel();
            }
        });

        // The layout's default name and avatar remain when the text or the photo URL is empty.
        if (Utiles.isNotEmpty(datosJugador)) nombre.setText(datosJugador);

        if (Utiles.isNotEmpty(fotoJugador)) {
            Picasso.with(actividad).load(fotoJugador).into(avatar);
        }

        pregunta.show();
    }

    /**
     * Lists the stat types from the first player's incidencias. It is reached only from the header
     * row, which is built only after populateStatsTable has checked the list is non-empty.
     */
    private void showIncidenciasInfoDialog(ArrayList<Jugador> jugadores) {
        final AlertDialog pregunta = new AlertDialog.Builder(actividad).create();

        View popup = actividad.getLayoutInflater().inflate(R.layout.popup_informacion_incidencias, null);
        pregunta.setView(popup);
        pregunta.setCancelable(true);

        listado = popup.findViewById(R.id.listado_incidencias);

        adapter = new IncidenciasInfoAdapter(actividad, jugadores.get(0).getIncidencias());
        listado.setAdapter(adapter);

        FrameLayout cerrar = popup.findViewById(R.id.cerrar_info_incidencias);
        cerrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the activity window's soft keyboard to stay hidden before the dialog
                // closes.
                actividad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                pregunta.dismiss();
            }
        });

        pregunta.show();
    }

    /**
     * Loads statistics for idPartido. The parser's result is positional: 0 and 1 are the team
     * names, 2 and 3 the player lists, 4 and 5 the team ids, as read in onPostExecute.
     */
    private class EstadisticasTask extends AsyncTask<String, Void, ArrayList<Object>> {

        private final Conector conector;

        public EstadisticasTask() {
            conector = new Conector("torneo/estadisticas/partido");
        }

        @Override
        protected void onPreExecute() {
            // The spinner shows and the content stays hidden until onPostExecute switches them.
            cargando.setVisibility(View.VISIBLE);
            contenido.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            try {

                conector.addParam("juego_id", idPartido);
                conector.addParam("arbitro", true);

                String jsonResponse = conector.send(AppMileyenda.API_VERSION_5);

                return ServicioParser.parseEstadisticasJuego(jsonResponse);

            } catch (Exception e) {
                e.printStackTrace();
                // doInBackground runs off the main thread, so the toast is posted through
                // runOnUiThread. The null returned after it sends onPostExecute to the
                // no-statistics branch.
                actividad.runOnUiThread(() -> Toast.makeText(actividad, R.string.noconex, Toast.LENGTH_LONG).show());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> parsed) {

            if (parsed != null) {
                capitan1Nombre = (String) parsed.get(0);
                btEquipo1.setText(capitan1Nombre);
                capitan2Nombre = (String) parsed.get(1);
                btEquipo2.setText(capitan2Nombre);
                jugadoresEq1 = (ArrayList<Jugador>) parsed.get(2);
                jugadoresEq2 = (ArrayList<Jugador>) parsed.get(3);
                capitan1Id = (int) parsed.get(4);
                capitan2Id = (int) parsed.get(5);

                cargando.setVisibility(View.GONE);
                contenido.setVisibility(View.VISIBLE);

                btEquipo1.setText(capitan1Nombre);
                btEquipo2.setText(capitan2Nombre);

                // Draws whichever team is selected, so a reload after an import keeps the team the
                // user was viewing.
                populateStatsTable(btEquipo1.isSelected() ? jugadoresEq1 : jugadoresEq2);

            } else {
                // No hay estadisticas
                contenido.setVisibility(View.GONE);
                cargando.setVisibility(View.GONE);
                // Both the loading and content panels are hidden, leaving only the no-statistics
                // panel.
                sinEstadisticas.setVisibility(View.VISIBLE);
                scrollview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts one player's attendance, playing flag and non-empty incidencias for the match,
     * blocking the screen while it runs.
     */
    private class EnviarEstadisticasJugador extends MyAsyncTask<String, Void, Modelo> {

        private final Conector conector;
        private Jugador jugador;
        int pos;
        Dialog progressDialog;

        public EnviarEstadisticasJugador(int pos) {
            this.pos = pos;
            // The player is resolved at construction from the currently selected team, so pos must
            // be an index into that list.
            this.jugador = (btEquipo1.isSelected()?jugadoresEq1:jugadoresEq2).get(pos);
            conector = new Conector("juegos/editar_estadisticas_jugador");
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showLoading(actividad);
            // A loading dialog that cannot be cancelled blocks further taps until onPostExecute
            // closes it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                conector.addParam("juego_id", idPartido);

                JSONObject jugadorJson = new JSONObject();
                jugadorJson.put("id", jugador.getId());
                // The request sends one object: id, asistencia (the state), juega (the playing
                // value) and an incidencias array of {tipo_incidencia_id, valor}.
                jugadorJson.put("asistencia", jugador.getState());
                jugadorJson.put("juega", jugador.getPlaying());

                JSONArray incidenciasArray = new JSONArray();
                // Solo se envían las incidencias con valor si el jugador asiste
                if (jugador.getState() == 1) {
                    // Incidencias with empty values are skipped, and for any state other than 1
                    // the array is sent empty.
                    for (Incidencia incidencia : (ArrayList<Incidencia>) jugador.getIncidencias()) {
                        if (Utiles.isNotEmpty(incidencia.getValue())) {
                            JSONObject incidenciaJson = new JSONObject();
                            incidenciaJson.put("tipo_incidencia_id", incidencia.getId());
                            incidenciaJson.put("valor", incidencia.getValue());
                            incidenciasArray.put(incidenciaJson);
                        }
                    }
                }

                jugadorJson.put("incidencias", incidenciasArray);

                conector.addParam("jugador", jugadorJson);

                String jsonResponse = conector.send(AppMileyenda.API_VERSION_5);
                return ServicioParser.parseModeloValido(jsonResponse);
            } catch (Exception e) {
                // Any exception while building the JSON, sending or parsing is logged, and null is
                // returned.
                Log.error("Enviar acta", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Modelo resultado) {
            // A failed send (null result) sets no result code and leaves the table as it was.
            progressDialog.cancel();
            if (resultado == null) return;
            // Código de resultado para la activity contenedora
            actividad.setResult(EstadisticasActivity.ESTADISTICAS_ACTUALIZADAS_RESULT);
            // Redraws from the model, which already holds the values just sent.
            if(btEquipo1.isSelected()) populateStatsTable(jugadoresEq1);
            else populateStatsTable(jugadoresEq2);
        }
    }
}

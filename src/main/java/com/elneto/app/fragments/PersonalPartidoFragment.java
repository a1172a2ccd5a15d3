/*
 * Loads one match's per-player attendance and incident figures for two teams and lets the user
 * view and edit them player by player. onCreate reads the match arguments, and onCreateView wires
 * the views and starts EstadisticasTask, which fills jugadoresEq1 and jugadoresEq2 and renders the
 * selected team through populateTabla. While the match is not finished, a tap on a player row
 * opens showEstadisticasPopup, whose guardar button sends that one player through
 * EnviarEstadisticasJugador and then redraws the table. The selected state of btEquipo1 is shared
 * state: it decides which list the table shows, which list popup positions index into, and which
 * team the import screen receives.
 */
package com.elneto.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * One onClick handler serves the two team buttons and the import card.
 */
public class PersonalPartidoFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    public static final int REQUEST_IMPORTAR_JUGADOR = 1;

    private LinearLayout cargando;
    private LinearLayout contenido;
    private LinearLayout sinEstadisticas;
    private ScrollView scrollview;

    private int idPartido;
    private boolean finalizado;
    private int tipoCompeticion;
    private Button btEquipo1, btEquipo2;
    private int capitan1Id, capitan2Id;
    private String capitan1Nombre, capitan2Nombre;
    private CardView cardviewImportar;
    private TextView textImportarJugador;
    private boolean puedeImportar;
    private IncidenciasInfoAdapter adapter;
    private ListView listado;

    /**
     * Both lists start empty, so tapping a team button before the first load finishes shows the
     * no-statistics view.
     */
    private ArrayList<Jugador> jugadoresEq1, jugadoresEq2;

    private View view;
    private Context contexto;
    private Activity actividad;

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        Bundle bundle = getArguments();
        // A missing key leaves the field at its Java default, so a missing "finalizado" means
        // false and the rows stay editable.
        if (bundle.containsKey("id_partido")) {
            idPartido = bundle.getInt("id_partido");
        }
        if (bundle.containsKey("finalizado")) {
            finalizado = bundle.getBoolean("finalizado");
        }
        if (bundle.containsKey("tipo_competicion")) {
            tipoCompeticion = bundle.getInt("tipo_competicion");

        }

        if (bundle.containsKey("puede_importar")) {
            puedeImportar = bundle.getBoolean("puede_importar");

        }

        actividad = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_partido_fragment, container, false);

        actividad = getActivity();

        cargando = view.findViewById(R.id.cargando);
        contenido = view.findViewById(R.id.contenido);

        sinEstadisticas = view.findViewById(R.id.sin_estadisticas);
        scrollview = view.findViewById(R.id.scrollview);

        btEquipo1 = view.findViewById(R.id.bt_estadisticas_equipo1);
        btEquipo1.setOnClickListener(this);
        btEquipo2 = view.findViewById(R.id.bt_estadisticas_equipo2);
        btEquipo2.setOnClickListener(this);
        cardviewImportar = view.findViewById(R.id.cardview_importar_jugador);
        cardviewImportar.setOnClickListener(this);
        textImportarJugador = view.findViewById(R.id.text_importar_jugador);

        jugadoresEq1 = new ArrayList<>();
        jugadoresEq2 = new ArrayList<>();
        // execute runs onPreExecute at once, which shows the loading view; onPostExecute runs
        // later on the main thread, after this method returns, so the setSelected(true) below is
        // already in effect when it picks the list.
        new EstadisticasTask().execute();

        // The import card appears only for team competitions that are not finished and only when
        // the arguments allow importing.
        if (tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS && !finalizado && puedeImportar) {
            textImportarJugador.setVisibility(View.VISIBLE);
            cardviewImportar.setVisibility(View.VISIBLE);
        } else {
            textImportarJugador.setVisibility(View.GONE);
            cardviewImportar.setVisibility(View.GONE);

        }
        //Nombres del equipo
        btEquipo1.setText(capitan1Nombre);
        // On first creation both names are still null here; EstadisticasTask sets the real names
        // when it returns.
        btEquipo2.setText(capitan2Nombre);
        // Team 1 starts selected, so the first load fills the table with jugadoresEq1.
        // The selected button decides which list the popups and the import screen use.
        btEquipo1.setSelected(true);

        return view;
    }

    private class EstadisticasTask extends AsyncTask<String, Void, ArrayList<Object>> {

        /**
         * Each load needs a new task instance, because an AsyncTask runs only once;
         * onActivityResult creates a fresh one for the same reason.
         */
        private final Conector conector = new Conector("torneos/estadisticas_personal_partido");

        @Override
        protected ArrayList<Object> doInBackground(String... urls) {
            ArrayList<Object> resultado = null;
            try {
                conector.addParam("juego_id", idPartido);
                conector.addParam("arbitro", true);
                // Runs off the main thread; any network or parse exception leaves resultado null,
                // which sends onPostExecute to the no-statistics branch.
                String json = conector.send(AppMileyenda.API_VERSION_5);
                resultado = ServicioParser.parseEstadisticasJuego(json);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultado;
        }


        @Override
        protected void onPostExecute(ArrayList<Object> resultado) {

            if (resultado != null) {
                // The parser's result is read by position: 0 and 1 are team names, 2 and 3 are
                // player lists, and 4 and 5 are team ids. This order must stay in step with
                // ServicioParser.parseEstadisticasJuego.
                capitan1Nombre = (String) resultado.get(0);
                btEquipo1.setText(capitan1Nombre);

                capitan2Nombre = (String) resultado.get(1);
                btEquipo2.setText(capitan2Nombre);

                jugadoresEq1 = (ArrayList<Jugador>) resultado.get(2);
                jugadoresEq2 = (ArrayList<Jugador>) resultado.get(3);

                capitan1Id = (int) resultado.get(4);
                capitan2Id = (int) resultado.get(5);

                cargando.setVisibility(View.GONE);
                contenido.setVisibility(View.VISIBLE);

                // Going by the current selection means a reload after an import keeps showing the
                // team the user was on.
                populateTabla(btEquipo1.isSelected() ? jugadoresEq1 : jugadoresEq2);
            } else {
                // Without data the whole content area and the table's scroll view are hidden, and
                // only the empty message shows.
                contenido.setVisibility(View.GONE);
                cargando.setVisibility(View.GONE);
                sinEstadisticas.setVisibility(View.VISIBLE);
                scrollview.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            cargando.setVisibility(View.VISIBLE);
            contenido.setVisibility(View.GONE);
        }
    }

    public void populateTabla(final ArrayList<Jugador> jugadores) {
        // The table is cleared and rebuilt on every call: a header row first, then one row per
        // player in list order.
        TableLayout tabla = view.findViewById(R.id.tabla);
        tabla.removeAllViews();
        tabla.setColumnStretchable(1, true);
        tabla.setShrinkAllColumns(true);
        tabla.setStretchAllColumns(true);

        // Padding and margins are in dp converted to pixels; at density 2.0, for example, 6 *
        // scale gives 12 px.
        float scale = actividad.getResources().getDisplayMetrics().density;

        // This check must come before jugadores.get(0) below, which would fail on an empty list.
        if (jugadores == null || jugadores.size() == 0) {
            scrollview.setVisibility(View.GONE);
            sinEstadisticas.setVisibility(View.VISIBLE);
            return;
        }
        scrollview.setVisibility(View.VISIBLE);
        sinEstadisticas.setVisibility(View.GONE);

        TableRow row = new TableRow(actividad);
        row.setBackgroundResource(R.drawable.celda_tabla);
        row.setPadding((int) (6 * scale), (int) (6 * scale), (int) (6 * scale), (int) (6 * scale));
        // Tapping the header row opens the legend that explains the incident columns.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoIncidencias(jugadores);
            }

        });
        TextView tv = new TextView(actividad);
        tv.setText(actividad.getResources().getString(R.string.asiste));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
        tv.setGravity(Gravity.LEFT);
        row.addView(tv);
        tv = new TextView(actividad);
        tv.setText(actividad.getResources().getString(R.string.jugador));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(0, 0, 40, 0);
        tv.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
        tv.setGravity(Gravity.CENTER);
        row.addView(tv);

        // Column headers come from the first player only, so the columns line up only when every
        // player's incident list has the same length and order as the first player's.
        for (Incidencia incidencia : (ArrayList<Incidencia>) jugadores.get(0).getIncidencias()) {
            tv = new TextView(actividad);
            tv.setText(Utiles.formatHeader(incidencia.getName()));
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
            tv.setGravity(Gravity.CENTER);
            row.addView(tv);
        }
        tabla.addView(row);

        for (int i = 0; i < jugadores.size(); i++) {
            final Jugador jugador = jugadores.get(i);

            row = new TableRow(actividad);
            row.setBackgroundResource(R.drawable.celda_tabla);
            row.setPadding((int) (6 * scale), (int) (6 * scale), (int) (6 * scale), (int) (6 * scale));
            row.setGravity(Gravity.CENTER_VERTICAL);
            TableLayout.LayoutParams trParamsR = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            trParamsR.setMargins(0, (int) (4 * scale), 0, 0);
            row.setLayoutParams(trParamsR);

            // The checkbox only displays attendance; it is not clickable, and edits happen in the
            // popup.
            CheckBox checkBox = new CheckBox(actividad);
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setClickable(false);
            checkBox.setTag(i);

            if (jugador.getSuspended() == Jugador.SANCIONADO) {
                checkBox.setButtonDrawable(R.drawable.ic_sancionado);
                checkBox.setEnabled(false);
                TableRow.LayoutParams trParams = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                trParams.leftMargin = (int) (4 * scale);
                trParams.rightMargin = (int) (4 * scale);
                trParams.topMargin = (int) (4 * scale);
                trParams.bottomMargin = (int) (4 * scale);

                checkBox.setLayoutParams(trParams);
            } else {
                // A state of 1 shows as checked, and any other value shows as unchecked.
                checkBox.setChecked(jugadores.get(i).getState() == 1);
            }

            row.addView(checkBox);

            tv = new TextView(actividad);

            // With a dorsal of "7" the label reads "7. " followed by the name; without a dorsal
            // only the name is shown.
            if (Utiles.isNotEmpty(jugador.getDorsal())) {
                tv.setText(jugador.getDorsal() + ". " + jugador.getName());
            } else {
                tv.setText(jugador.getName());
            }

            // The name is kept to one line of about 8 ems and cut with an ellipsis, so long names
            // don't widen the column.
            tv.setMaxEms(8);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setHorizontallyScrolling(false);
            tv.setTextColor(Color.parseColor("#535353"));
            tv.setGravity(Gravity.LEFT);
            row.addView(tv);

            for (Incidencia incidencia : (ArrayList<Incidencia>) jugador.getIncidencias()) {
                tv = new TextView(actividad);
                tv.setText(incidencia.getValue());
                // An empty value is drawn as a light grey "-" rather than as a blank cell.
                if (Utiles.isNotEmpty(incidencia.getValue())) {
                    tv.setTextColor(Color.parseColor("#535353"));
                } else {
                    tv.setText("-");
                    tv.setTextColor(Color.parseColor("#d2d2d2"));
                }
                tv.setGravity(Gravity.CENTER);
                row.addView(tv);
            }

            tabla.addView(row);
            // The index tag is read back in the click listener as the popup's position in the
            // list.
            row.setTag(i);

            // Finished matches get no row listener, so the table is read-only for them.
            if (!finalizado) {
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (jugador.getSuspended() == Jugador.SANCIONADO) {
                            Toast.makeText(actividad,
                                    actividad.getResources().getString(R.string.jugador_sancionado),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The tag is the player's index in the list just rendered, which
                            // showEstadisticasPopup looks up again in the selected team's list.
                            showEstadisticasPopup((int) v.getTag(), jugador.getId(),
                                    Utiles.isNotEmpty(jugador.getDorsal()) ? jugador.getDorsal() + ". " + jugador.getName() : jugador.getName(),
                                    jugador.getAvatar());
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the first player's incidents only as a list of incident types for the legend.
     */
    private void showInfoIncidencias(final ArrayList<Jugador> jugadores) {

        final AlertDialog pregunta = new AlertDialog.Builder(actividad).create();
        LayoutInflater inflater = actividad.getLayoutInflater();

        View view = inflater.inflate(R.layout.popup_informacion_incidencias,
                null);

        pregunta.setView(view);
        pregunta.setCancelable(true);

        // Stores the list view and adapter in the fragment's fields, unlike showEstadisticasPopup,
        // which keeps its own locals.
        listado = view.findViewById(R.id.listado_incidencias);

        adapter = new IncidenciasInfoAdapter(actividad,
                jugadores.get(0).getIncidencias());

        listado.setAdapter(adapter);

        FrameLayout cerrar = view.findViewById(R.id.cerrar_info_incidencias);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the soft keyboard hidden after the dialog closes.
                actividad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                pregunta.dismiss();
            }
        });

        pregunta.show();
    }

    private void showEstadisticasPopup(final int pos, final int id_jugador,
                                       final String nombreJugador, final String avatar) {
        final AlertDialog pregunta = new AlertDialog.Builder(actividad).create();
        LayoutInflater inflater = actividad.getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_estadisticas, null);

        pregunta.setView(view);
        pregunta.setCancelable(true);

        // Same selection test as populateTabla, so pos points at the same player as long as the
        // team has not been switched in between.
        final ArrayList<Jugador> jugadores = btEquipo1.isSelected()
                ? jugadoresEq1 : jugadoresEq2;

        ListView listado = view.findViewById(R.id.listado_estadisticas);
        TextView nombre = view.findViewById(R.id.nombre_jugador);
        ImageView iv = view.findViewById(R.id.avatar);

        CheckBox checkbox = view.findViewById(R.id.check_juega_asiste);
        checkbox.setText(actividad.getString(R.string.asiste));

        // Rows of sanctioned players show a toast instead of opening this popup, so this branch
        // matters only when the popup is reached another way; it also leaves the checkbox without
        // a listener.
        if (jugadores.get(pos).getSuspended() == Jugador.SANCIONADO) {
            checkbox.setButtonDrawable(R.drawable.ic_sancionado);
            checkbox.setEnabled(false);
        } else {
            checkbox.setChecked(jugadores.get(pos).getState() == 1);

            if (!finalizado) {
                // Each tap writes the state straight into the shared player object, before
                // guardar. Closing with cancelar puts the earlier state back.
                checkbox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        if (checkBox.isChecked()) {
                            jugadores.get(pos).setState(1);
                        } else {
                            jugadores.get(pos).setState(0);
                        }
                    }
                });
            }
        }

        // The adapter works on the player's incident list; guardar later copies
        // adapter.getElementos() back into the player.
        final IncidenciasAdapter adapter = new IncidenciasAdapter(actividad,
                jugadores.get(pos).getIncidencias());
        listado.setAdapter(adapter);

        RelativeLayout perfil = view.findViewById(R.id.bt_perfil_jugador);
        perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(actividad, PerfilJugador.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id_jugador);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        FrameLayout guardar = view.findViewById(R.id.guardar);
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the player must hold the edited incidents before the task's
                // constructor picks the player, since the task serializes that object.
                jugadores.get(pos).setIncidencias(adapter.getElementos());
                new EnviarEstadisticasJugador(pos).execute();
                pregunta.cancel();
            }
        });

        // Captured while the dialog is being built, before any tap can change the state, so it
        // holds the state at opening.
        final int estadoAnterior = jugadores.get(pos).getState();
        FrameLayout cancelar = view.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jugadores.get(pos).setState(estadoAnterior);
                pregunta.cancel();
            }
        });

        // Name and avatar are set only when non-empty; otherwise the popup layout keeps its
        // defaults.
        if (Utiles.isNotEmpty(nombreJugador)) {
            nombre.setText(nombreJugador);
        }
        if (Utiles.isNotEmpty(avatar)) {
            Picasso.with(actividad).load(avatar).into(iv);
        }

        pregunta.show();
    }

    /**
     * Sends one player's attendance and incidents for this match and redraws the table if the
     * server accepts them.
     */
    private class EnviarEstadisticasJugador extends
            MyAsyncTask<String, Void, Modelo> {

        private final Conector conector = new Conector("juegos/editar_estadisticas_jugador");
        private Jugador jugador;
        int pos;
        Dialog progressDialog;

        public EnviarEstadisticasJugador(int pos) {
            this.pos = pos;
            ArrayList<Jugador> jugadores = btEquipo1.isSelected()
                    ? jugadoresEq1 : jugadoresEq2;

            // The player is resolved on the main thread when the task is built, so doInBackground
            // sends this object even if the user switches teams meanwhile.
            jugador = jugadores.get(pos);
        }

        @Override
        protected Modelo doInBackground(String... urls) {
            Modelo resultado = null;

            try {
                // The request carries juego_id plus a jugador object with id, asistencia (the
                // state), juega and an incidencias array.
                conector.addParam("juego_id", idPartido);

                JSONObject jsonJugador = new JSONObject();
                jsonJugador.put("id", jugador.getId());
                jsonJugador.put("asistencia", jugador.getState());
                jsonJugador.put("juega", jugador.getPlaying());

                JSONArray jsonIncidencias = new JSONArray();

                // Only players marked as attending send their incidents
                if (jugador.getState() == 1) {
                    for (Incidencia incidencia : (ArrayList<Incidencia>) jugador.getIncidencias()) {
                        // Empty values are left out: with values "2" and "" only one incident, the
                        // one with "2", is sent.
                        if (Utiles.isNotEmpty(incidencia.getValue())) {
                            JSONObject jsonIncidencia = new JSONObject();
                            jsonIncidencia.put("tipo_incidencia_id", incidencia.getId());
                            jsonIncidencia.put("valor", incidencia.getValue());
                            jsonIncidencias.put(jsonIncidencia);
                        }
                    }
                }

                jsonJugador.put("incidencias", jsonIncidencias);

                conector.addParam("jugador", jsonJugador);

                String json = conector.send(AppMileyenda.API_VERSION_5);
                resultado = ServicioParser.parseModelo(json);
            } catch (Exception e) {
                // On failure null is returned, and onPostExecute then neither redraws the table nor
                // sets the result.
                Log.error("Enviar acta", e.toString());
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(Modelo resultado) {
            // progressDialog is created in onPreExecute, which runs before this method on the main
            // thread.
            progressDialog.cancel();
            // The hosting activity's result is set to 205 after every successful send; a failed
            // or refused one leaves the result and the table as they were.
            if (resultado == null || !resultado.isSuccess()) return;
            actividad.setResult(EstadisticasActivity.ESTADISTICAS_ACTUALIZADAS_RESULT);

            // Redraws whichever team is selected now, which is the edited team unless the
            // selection changed during the send.
            if (btEquipo1.isSelected()) {
                populateTabla(jugadoresEq1);
            } else {
                populateTabla(jugadoresEq2);
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog can't be cancelled by the user, which blocks further edits until
            // onPostExecute closes it.
            progressDialog = DialogUtils.showLoading(actividad);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request or result code is ignored; a successful import reloads both teams from
        // the server.
        if (requestCode == REQUEST_IMPORTAR_JUGADOR && resultCode == ImportarJugadorActivity.RESULT_IMPORTADO_JUGADOR) {
            new EstadisticasTask().execute();
        }
    }

    /**
     * Views are told apart by identity; each clicked view matches at most one of the three checks.
     */
    @Override
    public void onClick(View view) {
        if (view == btEquipo1) {
            btEquipo1.setSelected(true);
            btEquipo2.setSelected(false);
            populateTabla(jugadoresEq1);
        }
        if (view == btEquipo2) {
            btEquipo1.setSelected(false);
            btEquipo2.setSelected(true);
            populateTabla(jugadoresEq2);
        }
        if (view == cardviewImportar) {
            Intent intent = new Intent(actividad, ImportarJugadorActivity.class);
            Bundle bundle = new Bundle();
            if (btEquipo1.isSelected()) {
                // The import screen gets the id and name of the team currently selected.
                bundle.putInt("equipo_id", capitan1Id);
                bundle.putString("equipo_nombre", capitan1Nombre);
            } else {
                bundle.putInt("equipo_id", capitan2Id);
                bundle.putString("equipo_nombre", capitan2Nombre);
            }
            // Flag sent to the import screen with every request from this fragment.
            bundle.putBoolean("personal", true);
            intent.putExtras(bundle);

            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, REQUEST_IMPORTAR_JUGADOR);
        }
    }
}

/*
 * Runs the pre-match screen for one match. onCreate reads the match id, tournament id, header data
 * and permission flags from the launching intent extras, fills the header, and starts
 * PrePartidoTask, which fetches timeline cards from the server and lists them through a
 * PrePartidoAdapter. Tapping a card opens a child screen for a result, and onActivityResult runs
 * PrePartidoTask again when that child reports a change. Menu items and dialogs start background
 * tasks that postpone, cancel, confirm the acta or record referee attendance. The postpone, cancel
 * and confirm tasks end the screen with result 1000 so the caller can reload. LoginWebTask fetches
 * a login token before a report page is opened.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elneto.app.adaptadores.PrePartidoAdapter;
import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.dialogs.GamePostponeDialog;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.modelos.Tarjetatimeline;
import com.elneto.app.modelos.TarjetatimelineActa;
import com.elneto.app.modelos.TarjetatimelineArbitro;
import com.elneto.app.modelos.TarjetatimelineEquipo;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.AppFlavor;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import com.google.android.gms.analytics.GoogleAnalytics;

import kotlin.Unit;
import kotlin.text.StringsKt;

public class PrePartidoActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell child screens apart; each value must stay
     * distinct or one child's result would trigger another child's reload check.
     */
    static final int ASISTENCIAS_REQUEST = 1;
    static final int ACTA_REQUEST = 2;
    static final int ESTADISTICAS_REQUEST = 3;
    static final int MINUTO_REQUEST = 4;
    static final int OBSERVACIONES_REQUEST = 5;
    static final int TEAM_STATS_REQUEST = 6;
    private LinearLayout cargando;
    private RelativeLayout contenido;
    private ListView listado;
    private String idTorneo;
    /**
     * Stays 0 when the "partido_id" extra is absent; every server call and child screen receives
     * this value.
     */
    private int idPartido;
    private int tipoCompeticion;
    /**
     * Holds this activity so anonymous listeners and inner tasks can use it as a Context without
     * qualifying the outer class.
     */
    private Activity actividad;
    private Button btEnviarActa;
    private String fechaPartido;
    private String lugarPartido;
    private String horaPartido;
    private String jornadaPartido;
    private String latitudPartido;
    private String longitudPartido;
    private LinearLayout linearCabecera;
    private Toolbar toolbar;
    private TextView txtFechaPartido;
    private TextView txtLugarPartido;
    /**
     * These four flags default to false when their extras are missing; they decide which menu is
     * inflated, whether menu actions run and whether the send-acta button appears.
     */
    private boolean isAplazado;
    private boolean puedeAplazar;
    private boolean puedeFinalizar;
    private boolean puedeImportar;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.pre_partido_activity);

        toolbar = findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0.0F);

        actividad = this;

        // With no extras at all, every field keeps its default: null strings, 0 ids and false
        // flags. The tournament id is read without a containsKey check and stays null when absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idTorneo = extras.getString("torneo_id");
            if (extras.containsKey("partido_id")) {
                idPartido = extras.getInt("partido_id");
            }

            if (extras.containsKey("partido_fecha")) {
                fechaPartido = extras.getString("partido_fecha");
            }
            if (extras.containsKey("partido_latitud")) {
                latitudPartido = extras.getString("partido_latitud");
            }
            if (extras.containsKey("partido_longitud")) {
                longitudPartido = extras.getString("partido_longitud");
            }
            if (extras.containsKey("partido_hora")) {
                horaPartido = extras.getString("partido_hora");
            }
            if (extras.containsKey("partido_lugar")) {
                lugarPartido = extras.getString("partido_lugar");
            }
            if (extras.containsKey("partido_jornada")) {
                jornadaPartido = extras.getString("partido_jornada");
            }
            if (extras.containsKey("tipo_competicion")) {
                tipoCompeticion = extras.getInt("tipo_competicion");
            }
            if (extras.containsKey("aplazado")) {
                isAplazado = extras.getBoolean("aplazado");
            }
            if (extras.containsKey("puede_importar")) {
                puedeImportar = extras.getBoolean("puede_importar");
            }
            if (extras.containsKey("puede_aplazar")) {
                puedeAplazar = extras.getBoolean("puede_aplazar");
            }
            if (extras.containsKey("puede_finalizar")) {
                puedeFinalizar = extras.getBoolean("puede_finalizar");
            }
        }

        if (!Log.debug) {
            ((AppMileyenda) getApplication()).getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

        cargando = findViewById(R.id.cargando);
        contenido = findViewById(R.id.contenido);
        linearCabecera = findViewById(R.id.cabecera);

        // Boton acta
        btEnviarActa = findViewById(R.id.bt_envia_acta);
        // The send-acta button is shown only when finishing is allowed and the build is not the
        // FFRM_DELEGATE flavor; otherwise it is GONE, so it takes no layout space.
        if (puedeFinalizar && BuildConfig.APP_FLAVOR != AppFlavor.FFRM_DELEGATE) {
            btEnviarActa.setVisibility(View.VISIBLE);
            btEnviarActa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEnviarActaDialog();
                }
            });
        } else {
            btEnviarActa.setVisibility(View.GONE);
        }

        listado = findViewById(R.id.lista_prepartido);
        listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the adapter's view type for the tapped row. View types not listed
                // here fall through the switch, and nothing happens.
                switch (listado.getAdapter().getItemViewType(position)) {
                    case PrePartidoAdapter.TYPE_ARBITRO:
                        TarjetatimelineArbitro arbitro = (TarjetatimelineArbitro) listado.getAdapter().getItem(position);
                        // Only the referee card whose user id equals the logged-in session id
                        // opens the attendance dialog; taps on other referees' cards are ignored.
                        if (arbitro.getUserId() == AppMileyenda.getInstance().getSesion().getId()) {
                            showAsistenciaArbitroDialog();
                        }
                        break;
                    case PrePartidoAdapter.TYPE_EQUIPO:
                        TarjetatimelineEquipo item = (TarjetatimelineEquipo) listado.getAdapter().getItem(position);
                        // In the FFRM_DELEGATE flavor, a team whose attendance is already complete
                        // only shows a toast and cannot be edited again; other flavors always open
                        // the attendance screen.
                        if (BuildConfig.APP_FLAVOR == AppFlavor.FFRM_DELEGATE && item.isAsistenciasCompletadas()) {
                            Toast.makeText(PrePartidoActivity.this, R.string.prepartido_asistencias_completadas, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(actividad, AsistenciasPrePartidoActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("partido_id", idPartido);
                            b.putInt("equipo_orden", item.getOrden());
                            b.putInt("equipo_id", item.getEquipoId());
                            b.putString("equipo_nombre", item.getNombre());
                            b.putInt("tipo_competicion", tipoCompeticion);
                            b.putBoolean("puede_importar", puedeImportar);
                            intent.putExtras(b);
                            startActivityForResult(intent, ASISTENCIAS_REQUEST);
                        }
                        break;
                    case PrePartidoAdapter.TYPE_ACTA:
                        TarjetatimelineActa tarjetaActa = (TarjetatimelineActa) listado.getAdapter().getItem(position);
                        Intent iActa = new Intent(actividad, ActaActivity.class);
                        Bundle bActa = new Bundle();
                        bActa.putInt("partido_id", idPartido);
                        iActa.putExtras(bActa);
                        startActivityForResult(iActa, ACTA_REQUEST);
                        break;
                    case PrePartidoAdapter.TYPE_MINUTO:
                        Tarjetatimeline tarjetaMinuto = (Tarjetatimeline) listado.getAdapter().getItem(position);
                        Intent iMinuto = new Intent(actividad, MinutoActivity.class);
                        Bundle bMinuto = new Bundle();
                        bMinuto.putInt("partido_id", idPartido);
                        iMinuto.putExtras(bMinuto);
                        startActivityForResult(iMinuto, MINUTO_REQUEST);
                        break;
                    case PrePartidoAdapter.TYPE_ESTADISTICAS:
                        Tarjetatimeline tarjetaEstadisticas = (Tarjetatimeline) listado.getAdapter().getItem(position);
                        Intent iEstadisticas = new Intent(actividad, EstadisticasActivity.class);
                        Bundle bEstadisticas = new Bundle();
                        bEstadisticas.putInt("partido_id", idPartido);
                        bEstadisticas.putInt("tipo_competicion", tipoCompeticion);
                        bEstadisticas.putBoolean("finalizado", false);
                        bEstadisticas.putBoolean("puede_importar", puedeImportar);
                        iEstadisticas.putExtras(bEstadisticas);
                        startActivityForResult(iEstadisticas, ESTADISTICAS_REQUEST);
                        break;
                    case PrePartidoAdapter.TYPE_OBSERVACIONES:
                        startActivityForResult(ObservacionesActivity.createIntent(PrePartidoActivity.this, idPartido), OBSERVACIONES_REQUEST);
                        break;
                    case PrePartidoAdapter.TYPE_ESTADISTICAS_EQUIPOS:
                        startActivityForResult(TeamStatsActivity.createIntent(PrePartidoActivity.this, idPartido), TEAM_STATS_REQUEST);
                        break;
                }
            }
        });

        txtFechaPartido = findViewById(R.id.txt_fecha_hora);

        txtLugarPartido = findViewById(R.id.txt_lugar);
        // The venue is shown only when it is not empty. The header opens the map screen only when
        // both coordinates are also present, so a venue without coordinates is text only.
        if (Utiles.isNotEmpty(lugarPartido)) {
            txtLugarPartido.setText(lugarPartido);

            if (Utiles.isNotEmpty(latitudPartido) && Utiles.isNotEmpty(longitudPartido)) {
                linearCabecera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(actividad, BuscarLocalizacion.class);
                        Bundle extras = new Bundle();
                        extras.putString("latitud", latitudPartido);
                        extras.putString("longitud", longitudPartido);
                        extras.putString("direccion", lugarPartido);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                });
            }
        }

        if (Utiles.isNotEmpty(jornadaPartido)) {
            getSupportActionBar().setTitle(jornadaPartido);
        }

        // Parses the "yyyy-MM-dd" extra and builds "<weekday> <day> <month name> <year>", with the
        // weekday taken from the default locale and its first letter capitalized. Calendar.MONTH
        // is zero-based, so January reaches Utiles.getNombreMes as 0. If parsing fails, the stack
        // trace is printed and the date text is left as it was.
        if (Utiles.isNotEmpty(fechaPartido)) {
            final Calendar c = Calendar.getInstance();
            int dia;
            DateFormat date = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date fecha = date.parse(fechaPartido);
                c.setTime(fecha);
                Format format = new SimpleDateFormat("EEEE");
                String diaSemana = format.format(fecha);
                diaSemana = StringsKt.capitalize(diaSemana);

                int yy = c.get(Calendar.YEAR);
                int mm = c.get(Calendar.MONTH);
                dia = c.get(Calendar.DAY_OF_MONTH);

                txtFechaPartido.setText(diaSemana + " " + dia + " " + Utiles.getNombreMes(actividad, mm) + " " + yy);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The time is appended after a " · " separator when a date string exists; otherwise the
        // text is cleared first so that only the time shows. For example, a time of "18:30" with
        // no date gives just "18:30".
        if (Utiles.isNotEmpty(horaPartido)) {

            if (Utiles.isNotEmpty(fechaPartido)) {
                txtFechaPartido.setText(txtFechaPartido.getText() + " · ");
            } else {
                txtFechaPartido.setText("");
            }
            txtFechaPartido.setText(txtFechaPartido.getText() + horaPartido);
        }

        // First load of the card list; later loads come from onActivityResult and from
        // AsignarAsistenciaArbitroTask.
        new PrePartidoTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each child screen is refetched only for its own "changed" result code. Attendance, acta,
        // statistics and minute use each screen's own "updated" result constant. Observations and
        // team stats use RESULT_OK.
        if (requestCode == ASISTENCIAS_REQUEST && resultCode == AsistenciasPrePartidoActivity.ASISTENCIAS_ACTUALIZADAS_RESULT) {
            new PrePartidoTask().execute();
        }

        if (requestCode == ACTA_REQUEST && resultCode == ActaActivity.ACTA_ACTUALIZADA_RESULT) {
            new PrePartidoTask().execute();
        }

        if (requestCode == ESTADISTICAS_REQUEST && resultCode == EstadisticasActivity.ESTADISTICAS_ACTUALIZADAS_RESULT) {
            new PrePartidoTask().execute();
        }

        if (requestCode == OBSERVACIONES_REQUEST && resultCode == Activity.RESULT_OK) {
            new PrePartidoTask().execute();
        }

        if (requestCode == MINUTO_REQUEST && resultCode == MinutoActivity.MINUTO_ACTUALIZADOS_RESULT) {
            new PrePartidoTask().execute();
        }

        if (requestCode == TEAM_STATS_REQUEST && resultCode == Activity.RESULT_OK) {
            new PrePartidoTask().execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed to onBackPressed and reported as handled, so it behaves
        // the same as the toolbar's up arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // A menu is inflated only when postponing is allowed and the flavor is not FFRM_DELEGATE;
        // otherwise the menu stays empty, though true is still returned. A postponed match gets
        // its own menu. In the other menu, the photo-report upload item is visible only in the
        // REFEREE flavor.
        if (puedeAplazar && BuildConfig.APP_FLAVOR != AppFlavor.FFRM_DELEGATE) {
            if (isAplazado) {
                getMenuInflater().inflate(R.menu.prepartido_aplazado, menu);
            } else {
                getMenuInflater().inflate(R.menu.prepartido, menu);

                MenuItem uploadPhotoItem = menu.findItem(R.id.action_upload_photo_report);
                uploadPhotoItem.setVisible(BuildConfig.APP_FLAVOR == AppFlavor.REFEREE);
            }

            // The postpone item is looked up in whichever menu was inflated and hidden for flavors
            // whose hidesPostpone() is true.
            MenuItem aplazar = menu.findItem(R.id.action_aplazar);
            aplazar.setVisible(!BuildConfig.APP_FLAVOR.hidesPostpone());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_aplazar && puedeAplazar) {

            if (isAplazado) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_pregunta);
                dialog.setCancelable(true);

                TextView tit = dialog.findViewById(R.id.titulo_popup);
                tit.setText(getString(R.string.cancelar_aplazar));

                TextView msg = dialog.findViewById(R.id.mensaje_popup);
                msg.setTextSize(14);
                msg.setText(R.string.popup_cancelar_aplazar_partido);

                dialog.findViewById(R.id.no).setOnClickListener(v -> dismissPopup(dialog, v));

                dialog.findViewById(R.id.si).setOnClickListener(v -> confirmCancelPostpone(dialog, v));

                dialog.show();
            } else {
                // The dialog callback must return a value, which is why togglePostpone returns
                // Unit.
                new GamePostponeDialog(this, R.string.aplazar, R.string.game_postpone_reason).show(motivo -> togglePostpone(motivo));
            }

            return true;
        } else if (id == R.id.action_cancel && puedeAplazar) {
            // Cancelling also requires puedeAplazar. The entered reason is passed to
            // AlternarCancelarPartidoTask, which records it before toggling the cancelled state.
            new GamePostponeDialog(this, R.string.cancelar, R.string.game_cancel_reason).show(motivo -> toggleCancelMatch(motivo));
        } else if (R.id.action_review_report == id) {
            // Both report actions first fetch a one-off login token in LoginWebTask; the callback
            // runs only when a non-empty token comes back.
            new LoginWebTask(actividad, token -> openReportInBrowser(token)).execute();

            return true;
        } else if (R.id.action_upload_photo_report == id) {
            new LoginWebTask(actividad, token -> openReportWebView(token)).execute();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private static void dismissPopup(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Undoing a postponement sends a null reason; AlternarAplazarPartidoTask skips the reason
     * request when isAplazado is true.
     */
    private void confirmCancelPostpone(Dialog dialog, View view) {
        dialog.dismiss();
        new AlternarAplazarPartidoTask(null).execute();
    }

    /**
     * Returns Unit because the GamePostponeDialog callback expects a value.
     */
    private Unit togglePostpone(String reason) {
        new AlternarAplazarPartidoTask(reason).execute();
        return Unit.INSTANCE;
    }

    private Unit toggleCancelMatch(String reason) {
        new AlternarCancelarPartidoTask(reason).execute();
        return Unit.INSTANCE;
    }

    private void openReportInBrowser(String token) {
        // The target page path is formatted with Locale.US so the match number uses ASCII digits,
        // for example base S, tournament "7", match 42 gives
        // "S/admin/tournament/7/match/42/print". That path is then appended as the url parameter
        // of the server's login-token address, together with the session user id and the token,
        // and opened in an external browser.
        String webUrl = String.format(Locale.US, "%s/admin/tournament/%s/match/%d/print", AppMileyenda.getInstance().getUrl(AppMileyenda.URL_SERVER), idTorneo, idPartido);
        webUrl = AppMileyenda.getInstance().getUrl(AppMileyenda.URL_SERVER) + "/login-token?id=" + AppMileyenda.getInstance().getSesion().getId() + "&token=" + token + "&url=" + webUrl;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(webUrl));
        startActivity(i);
    }

    /**
     * Builds the same login-token wrapper around the match's report page, but opens it inside the
     * app's WebViewActivity, titled with the photo-report string.
     */
    private void openReportWebView(String token) {
        String webUrl = String.format(Locale.US, "%s/admin/tournament/%s/match/%s/report", AppMileyenda.getInstance().getUrl(AppMileyenda.URL_SERVER), idTorneo, idPartido);
        webUrl = AppMileyenda.getInstance().getUrl(AppMileyenda.URL_SERVER) + "/login-token?id=" + AppMileyenda.getInstance().getSesion().getId() + "&token=" + token + "&url=" + webUrl;

        startActivity(WebViewActivity.Companion.createIntent(PrePartidoActivity.this, getString(R.string.detail_upload_photo_report), webUrl));
    }

    /**
     * The referee chooses whether they will attend. "Will attend" sends state 1, and "will not go"
     * sends state 2. The dialog closes right after the task starts, and the task reloads the card
     * list when it gets a response.
     */
    private void showAsistenciaArbitroDialog() {
        final AlertDialog pregunta = new AlertDialog.Builder(actividad).create();
        View view = actividad.getLayoutInflater().inflate(R.layout.popup_asistencia_arbitro, null);
        pregunta.setView(view);
        pregunta.setCancelable(true);

        LinearLayout botonAsistire = view.findViewById(R.id.bt_asistire);
        LinearLayout botonNoIre = view.findViewById(R.id.bt_no_ire);
        botonAsistire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsignarAsistenciaArbitroTask(1).execute();
                pregunta.cancel();
            }
        });

        botonNoIre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsignarAsistenciaArbitroTask(2).execute();
                pregunta.cancel();
            }
        });

        pregunta.show();
    }

    /**
     * Confirmation dialog for sending the acta. Only "yes" starts ConfirmarActaTask; "no" just
     * dismisses the dialog.
     */
    private void showEnviarActaDialog() {
        final Dialog pregunta = new Dialog(this);
        pregunta.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pregunta.setContentView(R.layout.popup_pregunta);
        pregunta.setCancelable(true);

        TextView tit = pregunta.findViewById(R.id.titulo_popup);
        tit.setText(getString(R.string.enviar_acta));

        TextView msg = pregunta.findViewById(R.id.mensaje_popup);
        msg.setTextSize(14);
        msg.setText(R.string.popup_enviar_acta);

        pregunta.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pregunta.dismiss();

            }
        });

        pregunta.findViewById(R.id.si).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmarActaTask().execute();
                pregunta.dismiss();
            }
        });

        pregunta.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Activity start is reported to Google Analytics only outside debug builds. onStop
        // mirrors this condition so that starts and stops stay paired.
        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        // Stop is reported under the same non-debug condition as the start in onStart.
        super.onStop();

        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    /**
     * Loads the pre-match timeline. Each instance builds its own Conector in the constructor, and
     * every reload creates a new task, so parameters never accumulate across reloads.
     */
    private class PrePartidoTask extends MyAsyncTask<String, Void, ArrayList<Tarjetatimeline>> {
        private final Conector conector;

        public PrePartidoTask() {
            super();
            conector = new Conector("arbitros/timeline_prepartido");
        }

        @Override
        protected ArrayList<Tarjetatimeline> doInBackground(String... params) {
            try {
                conector.addParam("juego_id", idPartido);
                // Sends the match id as "juego_id" to the API version 5 endpoint and parses the
                // response into cards. Any exception yields null, which makes onPostExecute keep
                // the current adapter.
                return ServicioParser.parseTarjetas(conector.send(AppMileyenda.API_VERSION_5));

            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }

        }

        @Override
        protected void onPreExecute() {

            // Content is hidden and the loading view is shown for the whole request; onPostExecute
            // reverses both views whether or not the request succeeded.
            contenido.setVisibility(View.GONE);
            cargando.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<Tarjetatimeline> result) {
            cargando.setVisibility(View.GONE);
            contenido.setVisibility(View.VISIBLE);

            if (result != null) {
                PrePartidoAdapter adaptador = new PrePartidoAdapter(actividad);
                // itemType remembers the previous card's type so that headers are added only when
                // the type changes. The map gives section titles for referee, team and acta cards
                // only.
                int itemType = 0;
                HashMap<Integer, String> map = new HashMap<>();
                map.put(Tarjetatimeline.TARJETA_ARBITRO, getString(R.string.asistencia_arbitro));
                map.put(Tarjetatimeline.TARJETA_EQUIPO, getString(R.string.asistencia_jugadores));
                map.put(Tarjetatimeline.TARJETA_ACTA, getString(R.string.rellenar_acta_partido));

                for (Tarjetatimeline tarjeta : result) {
                    // In the FFRM_DELEGATE flavor only team cards are listed; every other flavor
                    // keeps all cards.
                    if (BuildConfig.APP_FLAVOR != AppFlavor.FFRM_DELEGATE || tarjeta.getTipo() == Tarjetatimeline.TARJETA_EQUIPO) {
                        // When the type changes to a mapped type, a spacer footer and that type's
                        // title header go before the card. When it changes to an unmapped type,
                        // only a spacer is added, and a repeated type adds nothing. For example,
                        // types referee, referee, team, X (unmapped) give: footer, referee header,
                        // referee, referee, footer, team header, team, footer, X. A final footer
                        // follows the loop.
                        if (itemType == tarjeta.getTipo() || !map.keySet().contains(tarjeta.getTipo())) {
                            if (itemType != tarjeta.getTipo() && !map.keySet().contains(tarjeta.getTipo())) {
                                adaptador.addFooter("");
                            }
                        } else {
                            adaptador.addFooter("");
                            adaptador.addHeader(map.get(tarjeta.getTipo()));
                        }

                        itemType = tarjeta.getTipo();
                        adaptador.addItem(tarjeta);
                    }
                }
                adaptador.addFooter("");

                listado.setAdapter(adaptador);
            }
        }
    }

    /**
     * Toggles the match's postponed state on the server. When the match is not yet postponed, the
     * reason is posted first as an observation of type "postponed_reason", and a missing or
     * unsuccessful reply stops the task with null before the toggle. When it is already postponed,
     * only the toggle endpoint is called.
     */
    private class AlternarAplazarPartidoTask extends AsyncTask<String, Void, Modelo> {
        Dialog dialog;
        private String reason;

        public AlternarAplazarPartidoTask(String reason) {
            this.reason = reason;
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                if (!isAplazado) {
                    Conector conector = new Conector("juegos/agregar_observacionpartido");

                    conector.addParam("partido_id", idPartido);
                    conector.addParam("mensaje", reason);
                    conector.addParam("tipo", "postponed_reason");
                    Modelo res = ServicioParser.parseModelo(conector.send(AppMileyenda.API_VERSION_5));

                    if (res == null || !res.isSuccess()) {
                        return null;
                    }
                }

                Conector conector = new Conector("arbitros/alternar_aplazar_partido");

                conector.addParam("partido_id", idPartido);

                return ServicioParser.parseModelo(conector.send(AppMileyenda.API_VERSION_5));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            dialog = DialogUtils.showLoading(actividad);
        }

        @Override
        protected void onPostExecute(Modelo result) {
            // Only a successful reply ends the screen. It returns result 1000 with "recargar" true
            // so the caller reloads. A failure just closes the loading dialog and leaves the
            // screen as it was, with no message.
            dialog.cancel();

            if (result != null && result.isSuccess()) {
                Intent data = new Intent();
                data.putExtra("recargar", true);
                setResult(1000, data);
                finish();
            }
        }
    }

    /**
     * Cancels the match in two calls. The reason is always posted first as a "canceled_reason"
     * observation, and the cancel toggle is sent only if that call succeeded; otherwise null is
     * returned.
     */
    private class AlternarCancelarPartidoTask extends AsyncTask<String, Void, Modelo> {
        Dialog dialog;
        private String reason;

        public AlternarCancelarPartidoTask(String reason) {
            this.reason = reason;
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                Conector conector = new Conector("juegos/agregar_observacionpartido");

                conector.addParam("partido_id", idPartido);
                conector.addParam("mensaje", reason);
                conector.addParam("tipo", "canceled_reason");
                Modelo res = ServicioParser.parseModelo(conector.send(AppMileyenda.API_VERSION_5));

                if (res != null && res.isSuccess()) {
                    conector = new Conector("arbitros/alternar_cancelar_partido");

                    conector.addParam("partido_id", idPartido);

                    return ServicioParser.parseModelo(conector.send(AppMileyenda.API_VERSION_5));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            dialog = DialogUtils.showLoading(actividad);
        }

        @Override
        protected void onPostExecute(Modelo result) {
            // Like the postpone task, only a successful reply returns result 1000 with "recargar"
            // and closes the screen.
            dialog.cancel();

            if (result != null && result.isSuccess()) {
                Intent data = new Intent();
                data.putExtra("recargar", true);
                setResult(1000, data);
                finish();
            }
        }
    }

    /**
     * Sends the referee's attendance state chosen in showAsistenciaArbitroDialog (1 or 2) for this
     * match.
     */
    private class AsignarAsistenciaArbitroTask extends MyAsyncTask<String, Void, Modelo> {
        Dialog dialog;
        private final Conector conector;
        int estado_asistencia;

        public AsignarAsistenciaArbitroTask(int estado) {
            super();
            conector = new Conector("arbitros/editar_asistencia");
            this.estado_asistencia = estado;
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                conector.addParam("partido_id", idPartido);
                conector.addParam("asistencia_estado", estado_asistencia);
                return ServicioParser.parseModelo(conector.send(AppMileyenda.API_VERSION_5));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            dialog = DialogUtils.showLoading(actividad);
            // The loading dialog cannot be dismissed by the user, so the screen stays blocked
            // until the server replies.
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Modelo result) {
            dialog.cancel();

            // Any non-null reply reloads the card list, whether or not the server reports success,
            // so the referee card shows whatever state the server now holds.
            if (result != null) {
                new PrePartidoTask().execute();
            }
        }
    }

    /**
     * Confirms the acta for this match. Any non-null reply ends the screen with result 1000 and
     * "recargar" true; a null reply leaves the screen open.
     */
    private class ConfirmarActaTask extends MyAsyncTask<String, Void, Modelo> {
        Dialog dialog;
        private final Conector conector;

        public ConfirmarActaTask() {
            super();
            conector = new Conector("arbitros/confirmar_acta");
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                conector.addParam("partido_id", idPartido);
                return ServicioParser.parseModelo(conector.send(AppMileyenda.API_VERSION_5));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            dialog = DialogUtils.showLoading(actividad);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Modelo result) {
            dialog.cancel();

            if (result != null) {
                Intent data = new Intent();
                data.putExtra("recargar", true);
                setResult(1000, data);
                finish();
            }
        }
    }

    /**
     * Requests a login token from "token_login" using API version 4. The class is static, so it
     * keeps only the activity passed in explicitly and the callback.
     */
    private static class LoginWebTask extends AsyncTask<String, Void, String> {
        private final Conector conector;
        private final Result callback;
        private final Activity activity;
        Dialog dialog;

        interface Result {
            void onResult(String result);
        }

        private LoginWebTask(Activity activity, Result callback) {
            super();
            conector = new Conector("token_login");

            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return ServicioParser.parseToken(conector.send(AppMileyenda.API_VERSION_4));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            dialog = DialogUtils.showLoading(activity);
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading dialog is cancelled only if it is still showing. The callback runs only
            // for a non-empty token, so a failed login opens nothing and shows no message.
            if (dialog.isShowing()) {
                dialog.cancel();
            }

            if (result != null && result.length() > 0) {
                callback.onResult(result);
            }
        }
    }
}

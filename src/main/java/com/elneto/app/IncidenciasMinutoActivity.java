/*
 * Offers a grid of incident types for one player in a match, built from the tipos_incidencias
 * array of the pre-match data the application holds for the match id. Choosing a type opens
 * EditarMinutoActivity with the match, player, team and type ids. Types that need a second player
 * first go to PickSecondPlayerActivity, whose result returns through onActivityResult and reaches
 * the same editor with the second player's id. When no pre-match data is cached, the activity
 * starts MinutoActivity instead of filling the grid.
 */
package com.elneto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.elneto.app.adaptadores.IncidenciasMinutoAdapter;
import com.elneto.app.modelos.Tipoincidencia;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.analytics.GoogleAnalytics;

public class IncidenciasMinutoActivity extends AppCompatActivity {
    /**
     * Request code for the second-player picker; onActivityResult acts only on results with this
     * code.
     */
    private static final int REQUEST_PICK_PLAYER = 1;

    private Activity actividad;
    private int idJugador;
    private int idEquipo;
    private String nombreJugador;
    private int idPartido;
    private JSONObject datosPartido;
    private GridView gridView;
    /**
     * Read from the extras and passed on only to the second-player picker.
     */
    private int orden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidencias_minuto);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        actividad = IncidenciasMinutoActivity.this;

        if (!Log.debug) {
            AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

        Bundle extras = getIntent().getExtras();
        // Missing keys leave the ids and orden at 0 and the player name null, in which case the
        // title stays empty.
        if (extras != null) {
            if (extras.containsKey("partido_id")) {
                idPartido = extras.getInt("partido_id");
            }
            if (extras.containsKey("jugador_id")) {
                idJugador = extras.getInt("jugador_id");
            }
            if (extras.containsKey("jugador_nombre")) {
                nombreJugador = extras.getString("jugador_nombre");
            }
            if (extras.containsKey("equipo_id")) {
                idEquipo = extras.getInt("equipo_id");
            }
            if (extras.containsKey("orden")) {
                orden = extras.getInt("orden");
            }
        }

        if (Utiles.isNotEmpty(nombreJugador)) {
            getSupportActionBar().setTitle(nombreJugador);
        }
        gridView = (GridView) findViewById(R.id.grid);

        gridView.setOnItemClickListener(this::onGridItemClick);

        // Looked up by match id from the application singleton; null means no pre-match data is
        // held for this match.
        datosPartido = AppMileyenda.getInstance().getDatosPrepartido(idPartido);

        if (datosPartido == null) {
            Intent i = new Intent(actividad, MinutoActivity.class);
            Bundle b = new Bundle();
            b.putInt("partido_id", idPartido);
            i.putExtras(b);
            // If a MinutoActivity is already in the task, CLEAR_TOP finishes the activities above
            // it, this one included; this method itself never calls finish.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            try {
                ArrayList<Tipoincidencia> listadoTipoIncidencias = new ArrayList<>();
                JSONArray jsonTipoIncidencias = datosPartido.getJSONArray("tipos_incidencias");
                // An exception on any element stops the loop and leaves the grid with no adapter;
                // the error is only logged.
                for (int i = 0; i < jsonTipoIncidencias.length(); i++) {
                    listadoTipoIncidencias.add(new Tipoincidencia(jsonTipoIncidencias.getJSONObject(i)));
                }
                IncidenciasMinutoAdapter adapter = new IncidenciasMinutoAdapter(actividad, listadoTipoIncidencias);
                gridView.setAdapter(adapter);

            } catch (Exception e) {
                Log.info("parseaTipoincidencias" + e.toString());
            }

        }
    }

    private void onGridItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Tipoincidencia tipo = (Tipoincidencia) gridView.getAdapter().getItem(position);

        // Types flagged for a second player go through the picker, which receives the match, orden
        // and the type itself.
        if (tipo.isSegundoJugador()) {
            startActivityForResult(PickSecondPlayerActivity.createIntent(this, idPartido, orden, tipo), REQUEST_PICK_PLAYER);
        } else {
            // 0 is sent as jugador_id2 when the type needs no second player.
            openEditMinute(tipo, 0);
        }
    }

    private void openEditMinute(Tipoincidencia tipo, int jugadorId2) {
        Intent intent = new Intent(actividad, EditarMinutoActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("partido_id", idPartido);
        bundle.putInt("jugador_id", idJugador);
        bundle.putInt("jugador_id2", jugadorId2);
        bundle.putInt("equipo_id", idEquipo);
        bundle.putInt("tipoincidencia_id", tipo.getId());
        bundle.putString("tipoincidencia_nombre", tipo.getNombre());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result intent is ignored, leaving the user on the grid.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_PLAYER:
                // The type comes back inside the result intent rather than from this activity's
                // state, together with the chosen player's id, which defaults to 0 if absent.
                openEditMinute(data.getParcelableExtra("tipoincidencia"), data.getIntExtra("jugador_id", 0));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop reports are skipped together whenever Log.debug is true.
        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }
}

/*
 * Shows the two teams of a match as tappable cards and sends the minute-by-minute flow to the next
 * step for the side that was tapped. onCreate takes the match id from the extras and reads
 * equipo_1 and equipo_2 from the cached pre-match JSON. It fills each card's name and, when an
 * avatar URL is present, loads the image with Picasso. When the tapped team's competition type
 * equals Partido.COMPETICION_PARTIDO_PERSONAS, the first entry of that side's player list goes
 * straight to IncidenciasMinutoActivity; other types open JugadoresMinutoActivity to pick a
 * player. With no cached data the screen goes back to MinutoActivity.
 */
package com.elneto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.elneto.app.modelos.Equipo;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.modelos.Partido;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;

import com.google.android.gms.analytics.GoogleAnalytics;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class EquiposMinutoActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity actividad;
    /**
     * Cached pre-match JSON for idPartido; it is read again on a tap to get the player lists.
     */
    private JSONObject datosPartido;
    private int idPartido;

    /**
     * Parsed first team. It stays null when equipo_1 is absent, parsing fails or no data is
     * cached, and its card then ignores taps.
     */
    private Equipo equipo1;
    private CardView btEquipo1;
    private ImageView imgEquipo1;
    private TextView tvEquipo1;

    /**
     * Parsed second team, from equipo_2, under the same rules as the first.
     */
    private Equipo equipo2;
    private CardView btEquipo2;
    private ImageView imgEquipo2;
    private TextView tvEquipo2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipos_minuto);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.minuto_minuto));

        actividad = this;

        //Obtain the shared Tracker instance.
        if (!Log.debug) {
            final AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey("partido_id")) {
                idPartido = bundle.getInt("partido_id");
            }
        }

        btEquipo1 = findViewById(R.id.bt_equipo_1);
        btEquipo1.setOnClickListener(this);
        imgEquipo1 = findViewById(R.id.img_eq_1);
        tvEquipo1 = findViewById(R.id.nombre_eq_1);

        btEquipo2 = findViewById(R.id.bt_equipo_2);
        btEquipo2.setOnClickListener(this);
        imgEquipo2 = findViewById(R.id.img_eq_2);
        tvEquipo2 = findViewById(R.id.nombre_eq_2);

        // Looked up by match id in the application singleton; the id is 0 when no partido_id extra
        // was passed.
        datosPartido = AppMileyenda.getInstance().getDatosPrepartido(idPartido);

        // No cached data, so control returns to MinutoActivity; CLEAR_TOP finishes the activities
        // above it if one is already in the task.
        if (datosPartido == null) {

            Intent intent = new Intent(actividad, MinutoActivity.class);
            final Bundle b = new Bundle();
            b.putInt("partido_id", idPartido);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            try {

                // optJSONObject returns null for a missing key, so an absent team leaves its card
                // blank instead of throwing. The first team is handled first, so an exception on
                // the second still leaves the first one shown.
                JSONObject equipoJson = datosPartido.optJSONObject("equipo_1");
                if (equipoJson != null) {
                    equipo1 = new Equipo(equipoJson);
                    tvEquipo1.setText(equipo1.getName());
                    if (Utiles.isNotEmpty(equipo1.getAvatar()))
                        Picasso.with(actividad).load(equipo1.getAvatar()).into(imgEquipo1);
                }
                equipoJson = datosPartido.optJSONObject("equipo_2");
                if (equipoJson != null) {
                    equipo2 = new Equipo(equipoJson);
                    tvEquipo2.setText(equipo2.getName());
                    if (Utiles.isNotEmpty(equipo2.getAvatar()))
                        Picasso.with(actividad).load(equipo2.getAvatar()).into(imgEquipo2);
                }
            } catch (Exception e) {
                Log.error("parseaEquipos" + e.toString());
            }
        }
    }


    @Override
    public void onClick(final View v) {

        Intent intent;
        Bundle b;

        // A card reacts only once its team was parsed. "orden" tells the next screen which side
        // was tapped, 1 or 2.
        if (v == btEquipo1 && equipo1 != null) {

            if (equipo1.getCompetitionType() == Partido.COMPETICION_PARTIDO_PERSONAS) {
                try {
                    // The first object in jugadores_1 is taken as the side's player, and its id,
                    // name and team id go to the incidents screen. A missing list or entry is
                    // caught silently, and the tap then does nothing.
                    Jugador j = new Jugador(datosPartido.getJSONArray("jugadores_1").getJSONObject(0));
                    intent = new Intent(actividad, IncidenciasMinutoActivity.class);
                    b = new Bundle();
                    b.putInt("partido_id", idPartido);
                    b.putInt("orden", 1);
                    b.putInt("jugador_id", j.getId());
                    b.putString("jugador_nombre", j.getName());
                    b.putInt("equipo_id", j.getTeamId());
                    intent.putExtras(b);
                    startActivity(intent);
                } catch(Exception e) {
                }
            } else {
                // For any other competition type, the player list opens for side 1 with the
                // competition type and team name passed along.
                intent = new Intent(actividad, JugadoresMinutoActivity.class);
                b = new Bundle();
                b.putInt("partido_id", idPartido);
                b.putInt("orden", 1);
                b.putInt("tipo_competicion", equipo1.getCompetitionType());
                b.putString("equipo_nombre", equipo1.getName());
                intent.putExtras(b);
                startActivity(intent);
            }
        } else if (v == btEquipo2 && equipo2 != null) {
            // Same as the first-team branch, but using jugadores_2 and orden 2.
            if (equipo2.getCompetitionType() == Partido.COMPETICION_PARTIDO_PERSONAS) {
                try {
                    Jugador j = new Jugador(datosPartido.getJSONArray("jugadores_2").getJSONObject(0));
                    intent = new Intent(actividad, IncidenciasMinutoActivity.class);
                    b = new Bundle();
                    b.putInt("partido_id", idPartido);
                    b.putInt("orden", 2);
                    b.putInt("jugador_id", j.getId());
                    b.putString("jugador_nombre", j.getName());
                    b.putInt("equipo_id", j.getTeamId());
                    intent.putExtras(b);
                    startActivity(intent);
                } catch(Exception e) {
                }
            } else {
                intent = new Intent(actividad, JugadoresMinutoActivity.class);
                b = new Bundle();
                b.putInt("partido_id", idPartido);
                b.putInt("orden", 2);
                b.putInt("tipo_competicion", equipo2.getCompetitionType());
                b.putString("equipo_nombre", equipo2.getName());
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Analytics start and stop reports are skipped while Log.debug is true.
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

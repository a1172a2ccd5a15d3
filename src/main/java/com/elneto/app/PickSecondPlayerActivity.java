/*
 * Shows the players of one team of a match and returns the one tapped. The players come from the
 * pre-match data that the application caches. createIntent packs the match id, the team index
 * orden and the incident type. onCreate reads them, fills the list and sets the click listener. A
 * tap sends the incident type back, unchanged, together with the player id.
 */
package com.elneto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elneto.app.adaptadores.JugadoresMinutoAdapter;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.modelos.Tipoincidencia;
import com.elneto.app.utiles.Log;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lets the user choose the second player of an incident type among the players of side "orden",
 * read from the cached match data. Returns RESULT_OK with the type it was given and the chosen
 * player's id; back returns without a result.
 */
public class PickSecondPlayerActivity extends AppCompatActivity {

    /**
     * Used only to be sent back in the result.
     */
    private Tipoincidencia tipo;
    private ListView listado;

    /**
     * orden picks the JSON key: orden 1 reads "jugadores_1".
     */
    public static Intent createIntent(Context context, int partidoId, int orden, Tipoincidencia tipo) {
        Intent intent = new Intent(context, PickSecondPlayerActivity.class);
        intent.putExtra("partido_id", partidoId);
        intent.putExtra("orden", orden);
        intent.putExtra("tipoincidencia", tipo);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_jugadores_minuto);
        // The action bar here is the one the theme provides, since no toolbar is set.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.segundo_jugador);

        if (!Log.debug) {
            AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

        // Missing extras read as 0; for orden that looks up "jugadores_0".
        int idPartido = getIntent().getIntExtra("partido_id", 0);
        int orden = getIntent().getIntExtra("orden", 0);
        tipo = getIntent().getParcelableExtra("tipoincidencia");

        listado = (ListView) findViewById(R.id.listado);
        listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is taken from the adapter, which holds Jugador objects in list
                // order.
                Jugador jugador = (Jugador) listado.getAdapter().getItem(position);
                // The type goes back under the same "tipoincidencia" key that started this screen.
                setResult(Activity.RESULT_OK, new Intent().putExtra("tipoincidencia", tipo).putExtra("jugador_id", jugador.getId()));
                finish();
            }
        });

        // The players are read as JugadoresMinutoFragment reads them. Without cached data the list
        // stays empty, and back leaves without a pick.
        try {
            ArrayList<Jugador> jugadores = new ArrayList<>();
            // If this lookup fails, the catch below runs and no adapter is set.
            JSONArray array = AppMileyenda.getInstance().getDatosPrepartido(idPartido).getJSONArray("jugadores_" + orden);
            for (int i = 0; i < array.length(); i++) {
                // One Jugador is built per array element. The adapter is set only after the loop,
                // so one element that fails to parse drops the whole list.
                jugadores.add(new Jugador(array.getJSONObject(i)));
            }
            listado.setAdapter(new JugadoresMinutoAdapter(this, jugadores));
        } catch (Exception e) {
            // Written only in debug builds, since Log.info is.
            Log.info("parseaJugadores" + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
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

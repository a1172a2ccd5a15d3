/*
 * Lists a match's observations, one row per visible observation type, and lets the user edit each
 * one in EnviarObservaciones. ObservacionesTask loads the saved texts into the shared map textos
 * and rebuilds the rows. A tap opens the editor with the row's current text. onActivityResult maps
 * the request code back to a type and starts GuardarObservacionTask. That task saves through
 * ObservacionTextInputActivity.guardar and, on success, sets RESULT_OK and runs ObservacionesTask
 * again.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.modelos.Mensaje;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.modelos.ObservacionType;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.webservices.Conector;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The match's observations, one row per visible type with the text the match holds for it. A tap
 * opens EnviarObservaciones with that text; what it returns is saved under the type. The caller
 * gets RESULT_OK once something was saved.
 */
public class ObservacionesActivity extends AppCompatActivity {

    private Activity actividad;
    private int idPartido;
    private LinearLayout cargando;
    private ListView listado;
    /**
     * Set once in onCreate. Its order fixes both the row order and which type each request code
     * stands for.
     */
    private List<ObservacionType> tipos;
    // Latest text of each type, by type id
    private final HashMap<String, String> textos = new HashMap<>();

    /**
     * onCreate reads the match id back as "partido_id", with 0 when it is absent.
     */
    public static Intent createIntent(Context context, int idPartido) {
        Intent intent = new Intent(context, ObservacionesActivity.class);
        intent.putExtra("partido_id", idPartido);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observaciones);
        actividad = this;

        idPartido = getIntent().getIntExtra("partido_id", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.observaciones);

        cargando = (LinearLayout) findViewById(R.id.cargando);
        listado = (ListView) findViewById(R.id.listado);
        tipos = ObservacionType.Companion.getVisibleTypes(getResources());
        // The row's position is the request code, so the result comes back with its type.
        listado.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(actividad, EnviarObservaciones.class);
            // A type with no loaded text passes null as the extra.
            intent.putExtra("observacion", textos.get(tipos.get(position).getId()));
            // For example, a tap on the third row starts the editor with request code 2, and
            // tipos.get(2) picks its type on return.
            startActivityForResult(intent, position);
        });

        if (!Log.debug) {
            ((AppMileyenda) getApplication()).getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

        // The first load starts here; each successful save starts another.
        new ObservacionesTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EnviarObservaciones answers 100 with the text; leaving it any other way saves nothing.
        if (resultCode == 100 && data != null) {
            // The saved text is the editor's "observacion" extra. The type is found again from the
            // request code, before the task runs.
            new GuardarObservacionTask(tipos.get(requestCode).getId()).execute(data.getStringExtra("observacion"));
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

    /**
     * Loads the match's observations and lists every visible type with its latest text. On
     * failure the types are listed without texts.
     */
    private class ObservacionesTask extends MyAsyncTask<String, Void, ArrayList<Mensaje>> {

        /**
         * Each task owns a new Conector, so a reload never adds partido_id twice to one request.
         */
        private final Conector conector = new Conector("juegos/listar_observacionpartidos");

        @Override
        protected void onPreExecute() {
            // The spinner replaces the list until the reply arrives.
            cargando.setVisibility(View.VISIBLE);
            listado.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Mensaje> doInBackground(String... params) {
            try {
                conector.addParam("partido_id", idPartido);
                // Runs off the main thread; any exception leaves the result null.
                return ServicioParser.parseObservaciones(conector.send(AppMileyenda.API_VERSION_5));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Mensaje> result) {
            cargando.setVisibility(View.GONE);
            listado.setVisibility(View.VISIBLE);
            // On a failed load the map keeps the texts from any earlier load, so the rows still
            // show them.
            if (result != null) {
                // The list comes oldest first, so the latest text of a type is kept.
                for (Mensaje mensaje : result) {
                    textos.put(mensaje.getType(), mensaje.getMessage());
                }
            }
            // Rows are built from tipos, not from the reply. A type with no text gets an empty
            // second line, and texts under types outside tipos are not shown.
            ArrayList<HashMap<String, String>> filas = new ArrayList<>();
            for (ObservacionType tipo : tipos) {
                HashMap<String, String> fila = new HashMap<>();
                fila.put("tipo", tipo.getText());
                fila.put("texto", textos.get(tipo.getId()));
                filas.add(fila);
            }
            // The keys "tipo" and "texto" map in order to text1 and text2 of the platform's
            // two-line row.
            listado.setAdapter(new SimpleAdapter(actividad, filas, android.R.layout.simple_list_item_2,
                    new String[]{"tipo", "texto"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }

    /**
     * Saves one text under one type with juegos/agregar_observacionpartido, then reloads the list.
     */
    private class GuardarObservacionTask extends MyAsyncTask<String, Void, Modelo> {

        private final String tipo;
        private Dialog dialog;

        /**
         * The type is chosen when the editor's result comes back, before the text is sent.
         */
        GuardarObservacionTask(String tipo) {
            this.tipo = tipo;
        }

        @Override
        protected void onPreExecute() {
            dialog = DialogUtils.showLoading(actividad);
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                // Uses the same request as the single-text screen: partido_id, mensaje and tipo.
                return ObservacionTextInputActivity.guardar(idPartido, tipo, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Modelo result) {
            dialog.cancel();
            // A null or unsuccessful reply leaves the list as it was, and nothing is shown from
            // here.
            if (result != null && result.isSuccess()) {
                // Nothing sets the result back, so RESULT_OK stays even if later saves fail.
                setResult(RESULT_OK);
                // Reloads so that the row shows what the server now holds.
                new ObservacionesTask().execute();
            }
        }
    }
}

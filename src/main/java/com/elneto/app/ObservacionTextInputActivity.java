/*
 * Collects one observation text for a match and sends it to the server under a type read from the
 * launching intent. createIntent packs the type and match id, onCreate reads them back and titles
 * the toolbar, and the save menu item starts GuardarObservacionTask. That task's background step
 * calls the static guardar, which builds the request, sends it and parses the reply into a Modelo.
 * ObservacionesActivity calls the same guardar with its own type and text, so both screens send
 * identical requests.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.modelos.ObservacionType;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Takes one text and saves it as an observation of the given type for the match. The caller gets
 * RESULT_OK once it is saved; leaving without saving keeps RESULT_CANCELED.
 */
public class ObservacionTextInputActivity extends AppCompatActivity {

    /**
     * Kept so the inner task can reach the activity for the loading dialog and the toast.
     */
    private Activity actividad;
    private String tipo;
    private int idPartido;
    private EditText textoObservacion;

    /**
     * The extra keys must match the ones onCreate reads: "tipo" and "partido_id".
     */
    public static Intent createIntent(Context context, String tipo, int idPartido) {
        Intent intent = new Intent(context, ObservacionTextInputActivity.class);
        intent.putExtra("tipo", tipo);
        intent.putExtra("partido_id", idPartido);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enviar_observaciones_activity);
        actividad = this;

        tipo = getIntent().getStringExtra("tipo");
        // A missing id reads as 0 and is sent to the server as it is.
        idPartido = getIntent().getIntExtra("partido_id", 0);

        textoObservacion = (EditText) findViewById(R.id.texto_observacion);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_observaciones);
        // The title is the text of the observation type.
        for (ObservacionType type : ObservacionType.Companion.getTypes(getResources())) {
            // The loop does not stop at a match. If no type id equals tipo, no title is set here.
            if (type.getId().equals(tipo)) {
                toolbar.setTitle(type.getText());
            }
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!Log.debug) {
            ((AppMileyenda) getApplication()).getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_observaciones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_guardar) {
            // An empty text is not sent.
            if (Utiles.isNotEmpty(textoObservacion.getText().toString())) {
                // The text is read on the main thread and passed as the task's only parameter,
                // which doInBackground reads as params[0].
                new GuardarObservacionTask().execute(textoObservacion.getText().toString());
            }
            // Returns true even for an empty text, so the tap is consumed with no message.
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // Up behaves as back and leaves the result as it is.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics is reported only outside debug builds, in step with the tracker set up in
        // onCreate.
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

    /** Saves a text under an observation type of the match; ObservacionesActivity saves through it too. */
    static Modelo guardar(int idPartido, String tipo, String mensaje) {
        // Both callers run this from doInBackground, so the network call happens off the main
        // thread, and any exception reaches their catch.
        Conector conector = new Conector("juegos/agregar_observacionpartido");
        conector.addParam("partido_id", idPartido);
        conector.addParam("mensaje", mensaje);
        conector.addParam("tipo", tipo);
        // The Modelo's isSuccess decides whether the calling screen closes or reloads.
        return ServicioParser.parseModelo(conector.send(AppMileyenda.API_VERSION_5));
    }

    /**
     * Saves the text with juegos/agregar_observacionpartido. On failure the screen stays open with
     * the text; the server's message is shown by the parser, a lost connection here.
     */
    private class GuardarObservacionTask extends MyAsyncTask<String, Void, Modelo> {

        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts; onPostExecute cancels it on every outcome.
            progressDialog = DialogUtils.showLoading(actividad);
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                // Any failure to send or parse becomes null.
                return guardar(idPartido, tipo, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Modelo result) {
            progressDialog.cancel();
            if (result == null) {
                Toast.makeText(actividad, R.string.noconex, Toast.LENGTH_LONG).show();
            } else if (result.isSuccess()) {
                // The result is set before finish so that the caller receives it.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}

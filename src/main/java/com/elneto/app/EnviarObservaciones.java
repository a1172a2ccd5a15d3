/*
 * Edits a free-text observation and hands it back to the calling activity. The text arrives in the
 * "observacion" extra, and the field takes focus with the keyboard shown. The save menu action
 * returns the edited text under the same key with result code 100, then closes the screen.
 */
package com.elneto.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elneto.app.utiles.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

public class EnviarObservaciones extends AppCompatActivity {

    private EditText textoObservacion;
    private Toolbar toolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.enviar_observaciones_activity);

        textoObservacion = (EditText) findViewById(R.id.texto_observacion);

        toolbar = (Toolbar) findViewById(R.id.tool_bar_observaciones);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey("observacion")){
                textoObservacion.setText(bundle.getString("observacion"));
            }
        }

        // The keyboard is requested only when the field actually took focus.
        if(textoObservacion.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        if (!Log.debug) {
            final AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.menu_observaciones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();

        // This branch has no return, so after finish() control falls through to the home check and
        // then to the superclass handler.
        if (id == R.id.action_guardar){
            Intent data = new Intent();
            data.putExtra("observacion", textoObservacion.getText().toString());
            // Result code 100 rather than RESULT_OK, so the caller has to match on 100 to read the
            // text.
            setResult(100, data);

            // Hides the keyboard before finishing so it does not stay open over the previous
            // screen.
            final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textoObservacion.getWindowToken(), 0);

            finish();
        }

        if (id == android.R.id.home) {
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

/*
 * Shows one image full-screen from the URL in the url_imagen extra, loading it with Picasso while
 * a loading panel covers the screen. The toolbar offers only an up arrow that acts as back, and
 * analytics reporting is skipped when Log.debug is true.
 */
package com.elneto.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elneto.app.utiles.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImagenDetalle extends AppCompatActivity {
    private String urlImagen;
    private ImageView imagen;
    private Toolbar toolbar;
    private LinearLayout cargando;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagen_detalle);

        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("url_imagen")) {
            urlImagen = extras.getString("url_imagen");
        }

        imagen = (ImageView) findViewById(R.id.imagen_detalle);
        cargando = (LinearLayout) findViewById(R.id.cargando);
        toolbar = (Toolbar) findViewById(R.id.tool_bar_imagen);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The image stays hidden and the loading panel visible until Picasso reports back through
        // the callback below.
        imagen.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);
        Picasso.with(ImagenDetalle.this)
                .load(urlImagen)
                .into(imagen, new Callback() {
                    @Override
                    public void onSuccess() {
                        cargando.setVisibility(View.GONE);
                        imagen.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        cargando.setVisibility(View.GONE);
                        imagen.setVisibility(View.VISIBLE);
                    }
                });


        // The app tracker is requested only outside debug builds, matching the guards in onStart
        // and onStop.
        if (!Log.debug) {
            AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the toolbar behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports are paired across onStart and onStop under the same Log.debug
        // check.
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

/*
 * Shows one place on a map. onCreate reads the latitude and longitude as strings plus an address
 * from the intent extras, checks Play Services, and requests the map asynchronously. onMapReady
 * places a fixed marker, zooms to it, and only then fills in the address and shows the accept
 * button. The button hands the coordinates to any app that handles geo: URIs.
 */
package com.elneto.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elneto.app.utiles.Log;

@SuppressLint("NewApi")
public class BuscarLocalizacion extends AppCompatActivity implements
        OnMapReadyCallback {

    private double latitud;
    private double longitud;
    private TextView direccion;
    private TextView direccionSubtitulo;
    private String textoDireccion;
    private LinearLayout aceptar;

    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1972;

    final int RQS_GooglePlayServices = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscar_localizacion_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lugar);

        // All three extras share one try block. A missing bundle or an unparsable latitude leaves
        // the later fields unread, so the coordinates stay 0.0 and the address stays null.
        try {
            Bundle extras = getIntent().getExtras();

            if (extras.containsKey("latitud")) {

                this.latitud = Double.parseDouble(extras.getString("latitud"));
            }

            if (extras.containsKey("longitud")) {

                this.longitud = Double.parseDouble(extras.getString("longitud"));
            }

            if (extras.containsKey("direccion")) {
                this.textoDireccion = extras.getString("direccion");
            }
        } catch (Exception e) {

        }

        this.direccion = (TextView) findViewById(R.id.direccion);
        this.direccionSubtitulo = (TextView) findViewById(R.id.direccion_subtitulo);
        this.aceptar = (LinearLayout) findViewById(R.id.aceptar);

        this.aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: latitude 40.4 and longitude -3.7 give "geo:40.4,-3.7?q=40.4,-3.7". The
                // q part repeats the point so the map app marks it and does not just center there.
                BuscarLocalizacion.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("geo:" + BuscarLocalizacion.this.latitud
                                + "," + BuscarLocalizacion.this.longitud + "?q="
                                + BuscarLocalizacion.this.latitud + ","
                                + BuscarLocalizacion.this.longitud)));
            }
        });

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());

        // 0: Google Play services available
        if (status == 0) {
            mapFragment.getMapAsync(this);
        } else if (apiAvailability.isUserResolvableError(status)) {
            Dialog dialog = apiAvailability.getErrorDialog(this, status, REQUEST_GOOGLE_PLAY_SERVICES);
            dialog.show();
        }

        if (!Log.debug) {
            AppMileyenda application = (AppMileyenda) getApplication();

            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_place_green_48dp));

        // The values come from onCreate, so a failed parse puts the marker at 0.0, 0.0.
        LatLng latLng = new LatLng(latitud, longitud);
        markerOptions.position(latLng);
        markerOptions.draggable(false);

        map.addMarker(markerOptions);

        // The camera centers on the marker at zoom level 12.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud),
                12));

        // The accept button and address text are set only here, after the map exists, so the
        // button is never made visible before a map is shown.
        this.aceptar.setVisibility(View.VISIBLE);
        this.direccion.setText(textoDireccion);
        this.direccionSubtitulo
                .setText(getString(R.string.pulsa_mapas));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow behaves like the back key.
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Visible time is reported to analytics only outside debug, paired with onStop.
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

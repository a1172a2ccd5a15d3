/*
 * Lets the user search for players, or staff when the personal extra is true, and import one into
 * the team given by equipo_id. Each change of the search text starts a BuscarJugadoresImportarTask
 * that sends the query and team id to a search endpoint and refills the list. Tapping a player
 * opens a confirmation popup whose yes button runs ImportarJugadorTask. When the import returns a
 * parsed result, the activity sets RESULT_IMPORTADO_JUGADOR and finishes. isPersonal picks the
 * search endpoint, the title and the hint text.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.elneto.app.adaptadores.JugadoresImportarAdapter;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;

import java.util.ArrayList;

import com.squareup.picasso.Picasso;

public class ImportarJugadorActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Result code returned to the caller after an import that the server response parsed as valid.
     */
    public static final int RESULT_IMPORTADO_JUGADOR = 1;
    private Activity actividad;
    private ListView listado;
    private RelativeLayout cargando;
    private LinearLayout contenido;
    private RelativeLayout sinDatos;
    private int equipoId;
    private String equipoNombre;
    private RelativeLayout sinBusqueda;
    private TextView txtInfoBuscar;
    /**
     * Read once in onCreate; each search task reads it when constructed to choose its endpoint, so
     * it must be set before the first search.
     */
    private boolean isPersonal;
    private SearchView mSearchView;

    /**
     * One instance per search: it builds its own Conector, adds equipo_id in onPreExecute on the
     * UI thread and the query text in doInBackground.
     */
    private class BuscarJugadoresImportarTask extends AsyncTask<String, Void, ArrayList<Jugador>> {

        private final Conector conector = new Conector(isPersonal ? "arbitros/buscar_personal_importar" : "arbitros/buscar_jugadores_importar");

        @Override
        protected ArrayList<Jugador> doInBackground(String... params) {
            try {
                conector.addParam("busqueda", params[0]);

                return ServicioParser.parseJugadores(conector.send(AppMileyenda.API_VERSION_5));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Jugador> result) {
            cargando.setVisibility(View.GONE);
            contenido.setVisibility(View.VISIBLE);


            // Example: three players returned give an adapter of four rows, a header first and
            // then the three players; null or zero players shows the no-data panel instead.
            if (result != null && result.size() > 0) {

                listado.setVisibility(View.VISIBLE);
                sinDatos.setVisibility(View.GONE);

                JugadoresImportarAdapter adapter = new JugadoresImportarAdapter(actividad, isPersonal);

                // The header row holds a plain Object, so the item click listener's Jugador check
                // skips it.
                adapter.addHeaderItem(new Object());

                for (Jugador item : result) {
                    adapter.addItem(item);
                }

                // A new adapter replaces the previous one on each search, so results of earlier
                // queries are not merged in.
                listado.setAdapter(adapter);
            } else {
                sinDatos.setVisibility(View.VISIBLE);
                listado.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            cargando.setVisibility(View.VISIBLE);
            contenido.setVisibility(View.GONE);
            // The initial no-search placeholder is hidden when a search starts and nothing here
            // shows it again.
            sinBusqueda.setVisibility(View.GONE);

            this.conector.addParam("equipo_id", equipoId);
        }
    }

    /**
     * Sends the chosen player's id and the team id to the import endpoint while a non-cancelable
     * loading dialog blocks the screen.
     */
    private class ImportarJugadorTask extends AsyncTask<String, Void, Modelo> {

        private final Conector conector = new Conector("arbitros/importar_jugador");

        Dialog progressDialog;

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                conector.addParam("jugador_id", params[0]);
                conector.addParam("equipo_id", equipoId);

                return ServicioParser.parseModeloValido(conector.send(AppMileyenda.API_VERSION_5));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Modelo result) {
            // The dialog closes in both outcomes; on a null result the activity stays open with no
            // message, so the user can pick again.
            progressDialog.cancel();
            if (result != null) {
                setResult(RESULT_IMPORTADO_JUGADOR);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showLoading(actividad);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importar_jugador);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actividad = this;

        // Missing keys leave equipoId at 0, equipoNombre null and isPersonal false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("equipo_id")) {
                equipoId = extras.getInt("equipo_id");
            }
            if (extras.containsKey("equipo_nombre")) {
                equipoNombre = extras.getString("equipo_nombre");
            }
            if (extras.containsKey("personal")) {
                isPersonal = extras.getBoolean("personal");
            }
        }
        getSupportActionBar().setTitle(getString(isPersonal ? R.string.importar_personal : R.string.importar_jugador));
        listado = (ListView) findViewById(R.id.listado);
        cargando = (RelativeLayout) findViewById(R.id.cargando);
        contenido = (LinearLayout) findViewById(R.id.contenido);
        sinDatos = (RelativeLayout) findViewById(R.id.sin_datos);
        sinBusqueda = (RelativeLayout) findViewById(R.id.sin_busqueda);
        txtInfoBuscar = (TextView) findViewById(R.id.txt_info_buscar);
        txtInfoBuscar.setText(getString(isPersonal ? R.string.busca_personal : R.string.busca_jugadores));

        listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only rows holding a Jugador open the popup, so taps on the header row do
                // nothing.
                if (listado.getAdapter().getItem(position) instanceof Jugador) {
                    final Jugador jugador = (Jugador) listado.getAdapter().getItem(position);

                    if (jugador != null) {
                        showImportDialog(jugador);
                    }
                }
            }
        });
    }

    /**
     * Fills the confirmation popup from the player: the name is set only when non-empty, and the
     * DNI and licence blocks are shown only when their values are non-empty, otherwise collapsed.
     */
    private void showImportDialog(final Jugador jugador) {
        AlertDialog pregunta = new AlertDialog.Builder(actividad).create();
        final View view = actividad.getLayoutInflater().inflate(R.layout.popup_jugador_importar, null);
        pregunta.setView(view);

        pregunta.setCancelable(true);

        TextView nombre = (TextView) view.findViewById(R.id.nombre);
        LinearLayout bloqueDni = (LinearLayout) view.findViewById(R.id.bloque_dni);
        TextView dni = (TextView) view.findViewById(R.id.dni);
        LinearLayout bloqueLicencia = (LinearLayout) view.findViewById(R.id.bloque_licencia);
        TextView licencia = (TextView) view.findViewById(R.id.licencia);
        TextView equipoInfoImportar = (TextView) view.findViewById(R.id.equipo_importar);
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);

        if (Utiles.isNotEmpty(jugador.getName())) {
            nombre.setText(jugador.getName());
        }
        if (Utiles.isNotEmpty(jugador.getDni())) {
            bloqueDni.setVisibility(View.VISIBLE);
            dni.setText(jugador.getDni());
        } else {
            bloqueDni.setVisibility(View.GONE);
        }
        if (Utiles.isNotEmpty(jugador.getLicense())) {
            bloqueLicencia.setVisibility(View.VISIBLE);
            licencia.setText(jugador.getLicense());
        } else {
            bloqueLicencia.setVisibility(View.GONE);
        }
        // The team name comes from the equipo_nombre extra.
        equipoInfoImportar.setText(getString(R.string.importar_a) + ": " + equipoNombre);

        // Without an avatar URL the image view keeps whatever the layout gives it.
        if (Utiles.isNotEmpty(jugador.getAvatar())) {
            Picasso.with(actividad)
                    .load(jugador.getAvatar())
                    .into(avatar);
        }

        //no
        FrameLayout no = (FrameLayout) view.findViewById(R.id.no);
        // Both buttons hide the window's soft keyboard before dismissing the popup.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actividad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                pregunta.dismiss();
            }
        });

        //SI
        FrameLayout si = (FrameLayout) view.findViewById(R.id.si);
        si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actividad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // The id is sent as a string because the task takes String params; the popup
                // closes right away and the task shows its own loading dialog.
                new ImportarJugadorTask().execute(jugador.getId() + "");
                pregunta.dismiss();
            }
        });

        pregunta.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.importar_jugador, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        if (mSearchView != null) {
            mSearchView.setQueryHint(getResources().getString(R.string.buscar));
            mSearchView.setOnQueryTextListener(this);

        }
        // Keeps the search field expanded with no submit button, so searching happens only through
        // onQueryTextChange.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setSubmitButtonEnabled(false);
        MenuItemCompat.collapseActionView(menuItem);
        ImageView btnCerrar = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        final SearchView.SearchAutoComplete textBuscar = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        textBuscar.setTextColor(getResources().getColor(R.color.blanco));
        // Setting the text to empty fires onQueryTextChange like any other edit, so a search with
        // an empty query follows.
        btnCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public void onClick(View v) {
                textBuscar.setText("");

            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to the SearchView; the search has already run on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change, including clearing the field, starts a new search task.
        new BuscarJugadoresImportarTask().execute(newText);
        return false;
    }

}

/*
 * Lets the user set the minute, the period and an optional description for one match incident,
 * then posts it to the server. In the REFEREE flavor the user can also set the second. onCreate
 * reads the match, player, team and incident-type ids from the intent extras. It then loads the
 * cached pre-match JSON for that match and uses it to fill a single-choice list of period names
 * and, when the incident type has reasons, a spinner whose picks are copied into the description.
 * The stepper buttons and the save button all go through onClick, and saving is refused until a
 * period is selected. GuardarMinutoTask gathers the fields and the period id on the UI thread,
 * sends them in the background and, when the reply parses, returns to MinutoActivity for the same
 * match.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.AppFlavor;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditarMinutoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This activity, kept as the Context for the intents, dialogs and adapters built inside the
     * inner and anonymous classes below.
     */
    private Activity actividad;
    /**
     * Cached pre-match JSON for idPartido, the source of the period names and ids and of the
     * incident types with their reasons; null when the app holds nothing for the match.
     */
    private JSONObject datosPartido;
    /**
     * Ids passed in by the caller; each stays 0 when its extra is absent. idJugador2 is only sent
     * when non-zero, and idEquipo selects which list of period ids applies.
     */
    private int idPartido;
    private int idJugador;
    private int idJugador2;
    private int idEquipo;
    private int idTipoincidencia;
    private String nombreTipoincidencia;
    /**
     * Spinner of preset reasons for the incident type; its container is hidden when the type has
     * no reasons.
     */
    private Spinner spinnerMotivos;
    private View spinnerMotivosContainer;
    private EditText etMinuto;
    private EditText etSegundo;
    private EditText etDescripcion;
    private Button btSumarMinuto;
    private Button btRestarMinuto;
    private Button btSumarSegundo;
    private Button btRestarSegundo;
    private Button btGuardar;
    /**
     * Holds the period names and the one chosen period; save checks its selected index and maps
     * that index to the period id that is sent.
     */
    private ParcialesAdapter adapter;


    /**
     * Shows each period name as a button and tracks at most one selected position, drawn in the
     * toolbar color while the others are gray. The selection is -1 until a button is tapped, and
     * it goes back to -1 whenever the items are replaced.
     */
    private static class ParcialesAdapter extends RecyclerView.Adapter {
        private List<String> items;

        private static class ViewHolder extends RecyclerView.ViewHolder {
            private final Button button;

            public ViewHolder(View itemView) {
                super(itemView);
                button = itemView.findViewById(R.id.button);
            }
        }

        ParcialesAdapter(List<String> items) {
            setItems(items);
        }

        /**
         * Replacing the list also clears the selection, so an index from the old list can't point
         * into the new one; the full refresh redraws every cell.
         */
        void setItems(List<String> items) {
            this.items = items;
            selected = -1;
            notifyDataSetChanged();
        }

        /**
         * Adapter position of the chosen period, or -1 when none is chosen.
         */
        private int selected;

        /**
         * Only the old and new cells are redrawn so the highlight moves between them; the old cell
         * is skipped when nothing was selected yet.
         */
        void setSelectedPosition(int selected) {
            if (this.selected >= 0) {
                notifyItemChanged(this.selected);
            }
            this.selected = selected;
            notifyItemChanged(this.selected);
        }
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.activity_editar_minuto_cell, parent, false);
            ViewHolder res = new ViewHolder(view);
            // The listener is attached once per holder and reads the holder's adapter position at
            // click time, so it stays correct after the holder is recycled for another row.
            res.button.setOnClickListener(v -> onCellClick(res, v));
            return res;
        }

        private void onCellClick(ViewHolder holder, View view) {
            setSelectedPosition(holder.getAdapterPosition());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder)holder, position);
        }

        public int getSelected()
        {
            return selected;
        }
        public void bindHolder(ViewHolder holder, int position) {
            holder.button.setText(items.get(position));
            Context context = holder.itemView.getContext();
            // Example: with selected = 2, the cell at position 2 gets config_toolbar_color and
            // positions 0, 1 and 3 are gray; with -1 every cell is gray.
            int color = position == selected ? ContextCompat.getColor(context, R.color.config_toolbar_color) : Color.GRAY;
            holder.button.setBackgroundColor(color);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_minuto);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        actividad = this;

        //Obtain the shared Tracker instance.
        if (!Log.debug) {
            final AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

        // Each extra is read only when present, so an absent one keeps the field default (0, or
        // null for the name).
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey("partido_id")) {
                idPartido = bundle.getInt("partido_id");
            }

            if (bundle.containsKey("jugador_id")) {
                idJugador = bundle.getInt("jugador_id");
            }

            if (bundle.containsKey("jugador_id2")) {
                idJugador2 = bundle.getInt("jugador_id2");
            }

            if (bundle.containsKey("equipo_id")) {
                idEquipo = bundle.getInt("equipo_id");
            }

            if (bundle.containsKey("tipoincidencia_id")) {
                idTipoincidencia = bundle.getInt("tipoincidencia_id");
            }

            if (bundle.containsKey("tipoincidencia_nombre")) {
                nombreTipoincidencia = bundle.getString("tipoincidencia_nombre");
            }
        }

        // The title stays blank unless a non-empty incident type name was passed.
        if (Utiles.isNotEmpty(nombreTipoincidencia)) {
            getSupportActionBar().setTitle(nombreTipoincidencia);
        }

        spinnerMotivos = findViewById(R.id.spinner_motivos);
        spinnerMotivosContainer = findViewById(R.id.layout_motivos);
        etMinuto = findViewById(R.id.et_minuto);
        etSegundo = findViewById(R.id.et_segundo);
        etDescripcion = findViewById(R.id.et_descripcion);

        btSumarMinuto = findViewById(R.id.bt_sumar_min);
        btRestarMinuto = findViewById(R.id.bt_restar_min);
        btSumarSegundo = findViewById(R.id.bt_sumar_sec);
        btRestarSegundo = findViewById(R.id.bt_restar_sec);

        btSumarMinuto.setOnClickListener(this);
        btRestarMinuto.setOnClickListener(this);
        btSumarSegundo.setOnClickListener(this);
        btRestarSegundo.setOnClickListener(this);

        btGuardar = findViewById(R.id.bt_guardar);
        btGuardar.setOnClickListener(this);

        // Starts with an empty list so the RecyclerView has an adapter before the match data is
        // parsed; setItems fills it further down.
        adapter = new ParcialesAdapter(new ArrayList<>());
        RecyclerView recyclerView = findViewById(R.id.parciales_recyclerview);
        recyclerView.setAdapter(adapter);

        // Defaults for the REFEREE flavor: the seconds are visible and the label asks for minute
        // and second.
        int visibility = View.VISIBLE;
        int texto_minuto = R.string.establece_minuto_segundo;

        // fuera de referee no se muestran los segundos
        if (BuildConfig.APP_FLAVOR != AppFlavor.REFEREE) {
            texto_minuto = R.string.establece_minuto;
            visibility = View.GONE;
            // The minute is preset to 0 in the flavors where it is the only time field.
            etMinuto.setText("0");
        }
        TextView minutoLabel = findViewById(R.id.lbl_minuto);
        minutoLabel.setText(texto_minuto);
        View separadorSegundos = findViewById(R.id.time_separator);
        separadorSegundos.setVisibility(visibility);
        View contenedorSegundos = findViewById(R.id.time_seconds_container);
        contenedorSegundos.setVisibility(visibility);

        // Looked up by match id in the application singleton; with no partido_id extra the id is
        // 0.
        datosPartido = AppMileyenda.getInstance().getDatosPrepartido(idPartido);

        // With no cached data nothing can be shown, so control goes back to MinutoActivity for the
        // match. If that activity is already in the task, CLEAR_TOP finishes everything above it,
        // including this screen.
        if (datosPartido == null) {
            Intent intent = new Intent(actividad, MinutoActivity.class);
            final Bundle b = new Bundle();
            b.putInt("partido_id", idPartido);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            try {
                // Period names come from parciales.nombres_parciales in array order, and that
                // order is the index later used to find the period id. A failure is logged before
                // setItems runs, which leaves the list empty.
                ArrayList<String> nombresParciales = new ArrayList<>();
                JSONArray jsonArray = datosPartido.getJSONObject("parciales").getJSONArray("nombres_parciales");
                for (int i = 0; i < jsonArray.length(); i++) {
                    nombresParciales.add(jsonArray.get(i).toString());
                }
                adapter.setItems(nombresParciales);
            } catch (Exception e) {
                Log.error("parseaParciales" + e.toString());
            }

            try {
                // Finds the incident type whose id equals idTipoincidencia, copies its reasons and
                // stops at the first match. No match, or an empty reasons array, leaves the list
                // empty and hides the spinner.
                JSONArray array = datosPartido.getJSONArray("tipos_incidencias");
                List<String> motivos = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    if (object.getInt("id") == idTipoincidencia) {
                        JSONArray motivosArray = object.getJSONArray("motivos");
                        for (int j = 0; j < motivosArray.length(); ++j)
                            motivos.add(motivosArray.getString(j));
                        break;
                    }
                }
                if (motivos.isEmpty())
                    spinnerMotivosContainer.setVisibility(View.GONE);
                else {
                    spinnerMotivosContainer.setVisibility(View.VISIBLE);
                    // A prompt is inserted at index 0, so the reasons sit at positions 1..n; for
                    // example, reasons [A, B] become [prompt, A, B].
                    motivos.add(0, actividad.getString(R.string.seleccionar));
                    final ArrayAdapter<String> adapterMotivos = new ArrayAdapter<String>(actividad, R.layout.spinner_gris, motivos) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            final View v = super.getDropDownView(position, convertView, parent);
                            // Deferred with post until after the row has been returned. Turning
                            // off single-line then lets long reasons wrap over several lines in
                            // the dropdown.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    // multiline dropdown items
                                    final TextView tv = (TextView) v.findViewById(android.R.id.text1);
                                    tv.setSingleLine(false);
                                }
                            });
                            return v;
                        }
                    };
                    adapterMotivos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerMotivos.setAdapter(adapterMotivos);
                    spinnerMotivos.setSelection(0);
                    spinnerMotivos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a reason copies its text into the description and puts the
                            // spinner back on the prompt, so the same reason can be picked again.
                            // Any callback for position 0, from the initial selection or from this
                            // reset, is ignored.
                            if (position != 0) {
                                parent.setSelection(0);
                                etDescripcion.setText(motivos.get(position));
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            } catch (Exception e) {
                Log.error("parseaParciales" + e.toString());
            }
        }
    }

    /**
     * Tells the five buttons apart by identity. The steppers parse the field as an int: plus adds
     * 1, minus subtracts 1 but stops at 0, and either one turns an empty field into "0". Example:
     * "5" becomes "6" on plus and "4" on minus, and "0" stays "0" on minus.
     */
    @Override
    public void onClick(final View v) {
        if (v == btGuardar) {
            // A period must be chosen because the period id sent to the server is taken from the
            // selected index.
            if (adapter.getSelected() < 0) {
                Toast.makeText(this, R.string.editar_minuto_parcial_not_selected, Toast.LENGTH_LONG).show();
            } else {
                // Each click starts a new task, which shows a non-cancelable loading dialog while
                // it runs.
                new GuardarMinutoTask().execute();
            }
        } else if (v == btSumarMinuto) {
            if (Utiles.isNotEmpty(etMinuto.getText().toString())) {
                Integer currMin = Integer.parseInt(etMinuto.getText().toString());
                Integer nextMin = currMin + 1;
                etMinuto.setText(nextMin.toString());
            } else {
                etMinuto.setText("0");
            }
        } else if (v == btRestarMinuto) {
            if (Utiles.isNotEmpty(etMinuto.getText().toString())) {
                Integer currMin = Integer.parseInt(etMinuto.getText().toString());
                if (currMin > 0) {
                    Integer nextMin = currMin - 1;
                    etMinuto.setText(nextMin.toString());
                }
            } else {
                etMinuto.setText("0");
            }
        } else if (v == btSumarSegundo) {
            if (Utiles.isNotEmpty(etSegundo.getText().toString())) {
                Integer currSeg = Integer.parseInt(etSegundo.getText().toString());
                Integer nextSeg = currSeg + 1;
                etSegundo.setText(nextSeg.toString());
            } else {
                etSegundo.setText("0");
            }
        } else if (v == btRestarSegundo) {
            if (Utiles.isNotEmpty(etSegundo.getText().toString())) {
                Integer currSeg = Integer.parseInt(etSegundo.getText().toString());
                if (currSeg > 0) {
                    Integer nextSeg = currSeg - 1;
                    etSegundo.setText(nextSeg.toString());
                }
            } else {
                etSegundo.setText("0");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics screen reports are sent only when Log.debug is false, paired with the stop
        // report in onStop.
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
     * Guarda el minuto
     */
    private class GuardarMinutoTask extends MyAsyncTask<String, Void, Modelo> {

        /**
         * Request builder for the create-minute endpoint. Params are added in onPreExecute on the
         * UI thread, where the views can be read, and the request is sent from doInBackground.
         */
        private final Conector conector = new Conector("juegos/crear_minuto_minuto");
        /**
         * Loading dialog shown for the whole request and closed in onPostExecute.
         */
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = DialogUtils.showLoading(actividad);
            progressDialog.setCancelable(false);

            try {

                conector.addParam("juego_id", idPartido);
                conector.addParam("jugador_id", idJugador);
                // The second player is sent only when an id other than 0 was passed in.
                if (idJugador2 != 0) {
                    conector.addParam("segundo_jugador_id", idJugador2);
                }
                conector.addParam("tipo_incidencia_id", idTipoincidencia);
                // An empty minute or second field is sent as "0".
                conector.addParam("minuto", Utiles.isNotEmpty(etMinuto.getText().toString()) ? etMinuto.getText().toString() : "0");
                conector.addParam("segundo", Utiles.isNotEmpty(etSegundo.getText().toString()) ? etSegundo.getText().toString() : "0");
                conector.addParam("descripcion", etDescripcion.getText().toString());
                // The period id comes from parciales.ids_parciales, keyed by the team id as a
                // string, at the selected index. For example, team 7 with the second period
                // selected reads ids_parciales["7"][1]; optInt gives 0 when that index holds no
                // int.
                String id = "";
                if (adapter.getSelected() >= 0) {
                    id = "" + datosPartido.getJSONObject("parciales").getJSONObject("ids_parciales").getJSONArray("" + idEquipo).optInt(adapter.getSelected());
                }
                conector.addParam("resultado_id", id);
            } catch (Exception e) {
                Log.error("parseaParciales" + e.toString());
            }
        }

        @Override
        protected Modelo doInBackground(final String... arg) {

            try {
                // Sends with API version 5 and parses the reply; any exception is printed and
                // yields null, which onPostExecute takes as failure.
                return ServicioParser.parseModeloValido(conector.send(AppMileyenda.API_VERSION_5));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Modelo res) {

            // On null the dialog closes and the user stays here with the entered values. On
            // success the screen returns to MinutoActivity for the match with CLEAR_TOP.
            progressDialog.cancel();

            if (res != null) {
                Intent intent = new Intent(actividad, MinutoActivity.class);
                final Bundle b = new Bundle();
                b.putInt("partido_id", idPartido);
                intent.putExtras(b);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }



}

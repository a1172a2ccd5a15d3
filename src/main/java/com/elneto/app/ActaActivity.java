/*
 * Screen for the record of one match: it loads the match from the server, lets the user edit the
 * final result, the partial results and the points for a win, draw or loss, then sends everything
 * back. onCreate reads the match id, wires the views and starts PartidoTask, which fills
 * partidoActual and the views. After that, the text watchers and the two dialogs change
 * partidoActual in place. EnviarActaTask turns partidoActual into JSON and posts it; on success
 * the screen finishes with ACTA_ACTUALIZADA_RESULT. The dialogs and the send task read
 * partidoActual directly, so they are meant to run only after the load has assigned it.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.elneto.app.adaptadores.ResultadoParcialAdapter;
import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.dialogs.SaveWarningDialog;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.modelos.Partido;
import com.elneto.app.modelos.ResultadoParcial;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.AppFlavor;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;
import kotlin.collections.CollectionsKt;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Is its own click listener, so onClick routes taps on the points edit button, the partials edit
 * button and the partials card.
 */
public class ActaActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Result code set only after the server accepts the sent record, so the calling screen can
     * tell that the match changed.
     */
    public static final int ACTA_ACTUALIZADA_RESULT = 205;

    private Activity actividad;
    /**
     * Shared state for the whole screen: assigned by PartidoTask (both in doInBackground and in
     * onPostExecute), mutated by the result watchers and the dialogs, and read by EnviarActaTask
     * to build the request.
     */
    private Partido partidoActual;

    private Toolbar toolbar;
    private LinearLayout cargando,contenido,btEditarParciales,btEditarPuntuacion;
    private TextView tvParciales,tvPuntuacionGanar,tvPuntuacionEmpatar,tvPuntuacionPerder,tvTipoPuntuacion1,tvTipoPuntuacion2,tvEquipo1,tvEquipo2;
    private CardView bloqueParciales,bloquePuntuacion;
    private ImageView imgEquipo1,imgEquipo2;
    private EditText etResultado1,etResultado2;

    /**
     * Match id sent as juego_id when loading; keeps its default of 0 if the intent carries no
     * "partido_id" extra.
     */
    private int idPartido;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acta);
        actividad = this;

        Bundle extras = getIntent().getExtras();
        if( extras.containsKey("partido_id") ){
            idPartido = extras.getInt("partido_id");
        }

        // Analytics are skipped in debug builds, matching the reportActivityStart/Stop guards in
        // onStart and onStop.
        if(!Log.debug) {
            // Obtain a reference to the tracker object maintained in the Application class
            AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.resultado));
        getSupportActionBar().setElevation(0f);

        cargando = (LinearLayout)findViewById(R.id.cargando);
        contenido = (LinearLayout)findViewById(R.id.contenido);

        bloqueParciales = (CardView)findViewById(R.id.bloque_parciales);
        tvParciales = (TextView) findViewById(R.id.parciales);
        btEditarParciales = (LinearLayout)findViewById(R.id.bt_editar_parciales);
        btEditarParciales.setOnClickListener(this);
        bloqueParciales.setOnClickListener(this);

        bloquePuntuacion = (CardView)findViewById(R.id.bloque_puntuacion);
        btEditarPuntuacion = (LinearLayout)findViewById(R.id.bt_editar_puntuacion);
        btEditarPuntuacion.setOnClickListener(this);
        tvPuntuacionGanar = (TextView)findViewById(R.id.puntuacion_ganar);
        tvPuntuacionEmpatar = (TextView)findViewById(R.id.puntuacion_empatar);
        tvPuntuacionPerder = (TextView)findViewById(R.id.puntuacion_perder);
        tvTipoPuntuacion1 = (TextView)findViewById(R.id.tipo_puntuacion1);
        tvTipoPuntuacion2 = (TextView)findViewById(R.id.tipo_puntuacion2);
        tvEquipo1 = (TextView)findViewById(R.id.capitan1);
        tvEquipo2 = (TextView)findViewById(R.id.capitan2);
        imgEquipo1 = (ImageView)findViewById(R.id.img_capitan1);
        imgEquipo2 = (ImageView)findViewById(R.id.img_capitan2);
        etResultado1 = (EditText)findViewById(R.id.puntuacion1);
        // Copies every edit of the first result straight into partidoActual, so the send task
        // needs no extra read of the field.
        etResultado1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Edits made before the match has loaded are ignored because partidoActual is
                // still null; empty input is stored as an empty string.
                if(partidoActual != null && editable != null){
                    partidoActual.setResultado1(Utiles.isNotEmpty(editable.toString()) ? editable.toString() : "");
                }
            }
        });
        etResultado2 = (EditText)findViewById(R.id.puntuacion2);
        // Same as the first watcher, but for the second team's result.
        etResultado2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(partidoActual != null && editable != null){
                    partidoActual.setResultado2(Utiles.isNotEmpty(editable.toString()) ? editable.toString() : "");
                }
            }
        });


        // In the FFRM flavor the two results can't be edited here: the fields are disabled, show
        // "-" when empty and lose their background. The same flavor also hides the new-set button
        // in the partials dialog.
        if(BuildConfig.APP_FLAVOR == AppFlavor.FFRM) {
            etResultado1.setEnabled(false);
            etResultado2.setEnabled(false);
            etResultado1.setHint("-");
            etResultado2.setHint("-");
            etResultado1.setBackground(null);
            etResultado2.setBackground(null);
        }

        // The load runs once per creation; onPreExecute hides the content and shows the loading
        // view until onPostExecute swaps them back.
        new PartidoTask().execute();
    }

    /**
     * Back always goes through the warning dialog. The first callback leaves without sending; the
     * second sends, and the screen then closes only if the server accepts the record.
     */
    @Override
    public void onBackPressed() {
        SaveWarningDialog dialog = new SaveWarningDialog();
        dialog.show(this,
                this::exitWithoutSaving,
                this::sendActa);
    }

    /**
     * Calls the superclass directly, so leaving doesn't come back into the overridden
     * onBackPressed and reopen the warning dialog.
     */
    private void exitWithoutSaving() {
        super.onBackPressed();
    }

    private void sendActa() {
        new EnviarActaTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.acta, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow reuses the back flow, warning dialog included.
        if( id == android.R.id.home ) {
            onBackPressed();
            return true;
        }
        else if(id == R.id.action_enviar){
            new EnviarActaTask().execute();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    /**
     * Fetches the match from "juegos/acta_juego" with juego_id set to idPartido and parses it into
     * a Partido.
     */
    private class PartidoTask extends MyAsyncTask<String,Void,Partido> {

        private final Conector conector;

        public PartidoTask(){
            conector = new Conector("juegos/acta_juego");
        }

        @Override
        protected void onPreExecute() {
            contenido.setVisibility(View.GONE);
            cargando.setVisibility(View.VISIBLE);
        }

        @Override
        protected Partido doInBackground(String... params) {
            try {
                conector.addParam("juego_id",idPartido);
                // Assigns the shared field from the background thread; onPostExecute assigns the
                // same object again on the UI thread.
                partidoActual = ServicioParser.parsePartido(conector.send(AppMileyenda.API_VERSION_5));

                return partidoActual;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Partido partido) {
            cargando.setVisibility(View.GONE);
            contenido.setVisibility(View.VISIBLE);
            // With a null result the loading view is still replaced by the content, but none of
            // the fields are filled, so they keep their layout defaults.
            if( partido != null ){
                partidoActual = partido;
                bloqueParciales.setVisibility(View.VISIBLE);

                updateParciales();
                // The points card appears only when editarPuntos is present and parses to 1: for
                // example "1" shows it, while "0" or an empty value hides it.
                if(Utiles.isNotEmpty(partidoActual.getEditarPuntos()) && Integer.parseInt(partidoActual.getEditarPuntos()) == 1){
                    bloquePuntuacion.setVisibility(View.VISIBLE);
                    if (Utiles.isNotEmpty(partidoActual.getPuntosGanar())) {
                        tvPuntuacionGanar.setText(partidoActual.getPuntosGanar());
                    }
                    if (Utiles.isNotEmpty(partidoActual.getPuntosEmpatar())) {
                        tvPuntuacionEmpatar.setText(partidoActual.getPuntosEmpatar());
                    }
                    if (Utiles.isNotEmpty(partidoActual.getPuntosPerder())) {
                        tvPuntuacionPerder.setText(partidoActual.getPuntosPerder());
                    }
                } else {
                    bloquePuntuacion.setVisibility(View.GONE);
                }

                // Both results are filled only if both are present. Each setText fires its
                // watcher, which writes the same text back into partidoActual.
                if (Utiles.isNotEmpty(partidoActual.getResultado1()) && Utiles.isNotEmpty(partidoActual.getResultado2())) {
                    etResultado1.setText(partidoActual.getResultado1());
                    etResultado2.setText(partidoActual.getResultado2());
                }
                // Shows the first captain's name, and loads the picture with Picasso only when an
                // image URL exists. Without a name, the pendiente text is shown and no image is
                // loaded.
                if(Utiles.isNotEmpty(partidoActual.getNombreCapitan1())){
                    tvEquipo1.setText(partidoActual.getNombreCapitan1());
                    if (Utiles.isNotEmpty(partidoActual.getImgCapitan1()))
                        Picasso.with(actividad).load(partidoActual.getImgCapitan1()).into(imgEquipo1);
                } else {
                    tvEquipo1.setText(R.string.pendiente);
                }

                // Same handling for the second captain.
                if(Utiles.isNotEmpty(partidoActual.getNombreCapitan2())){
                    tvEquipo2.setText(partidoActual.getNombreCapitan2());
                    if (Utiles.isNotEmpty(partidoActual.getImgCapitan2()))
                        Picasso.with(actividad).load(partidoActual.getImgCapitan2()).into(imgEquipo2);
                } else {
                    tvEquipo2.setText(R.string.pendiente);
                }

                // Both score labels show the same scoring name taken from the match.
                tvTipoPuntuacion1.setText(partidoActual.getNombrePuntuacion());
                tvTipoPuntuacion2.setText(partidoActual.getNombrePuntuacion());
            }
        }
    }

    /**
     * Posts the edited record to "arbitros/enviar_acta" as a single "partido" JSON parameter and
     * parses the reply as a Modelo.
     */
    private class EnviarActaTask extends MyAsyncTask<String,Void,Modelo> {
        private final Conector conector;

        Dialog dialog;

        public EnviarActaTask(){
            conector = new Conector("arbitros/enviar_acta");
        }

        @Override
        protected void onPreExecute() {
            dialog = DialogUtils.showLoading(actividad);
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                JSONObject jsonPartido = new JSONObject();
                jsonPartido.put("juego_id",partidoActual.getId());
                // Missing results are sent as empty strings rather than omitted.
                jsonPartido.put("resultado_1",(Utiles.isNotEmpty(partidoActual.getResultado1()) ? partidoActual.getResultado1() : ""));
                jsonPartido.put("resultado_2",(Utiles.isNotEmpty(partidoActual.getResultado2()) ? partidoActual.getResultado2() : ""));
                // The points go in as stored. A null value leaves its key out, because org.json's
                // put with a null value removes the name.
                jsonPartido.put("puntos_ganar",partidoActual.getPuntosGanar());
                jsonPartido.put("puntos_empatar",partidoActual.getPuntosEmpatar());
                jsonPartido.put("puntos_perder",partidoActual.getPuntosPerder());

                // Parciales
                JSONArray jsonParciales = new JSONArray();
                JSONObject jsonParcial;
                // Each partial becomes one object in the "parciales" array, with missing ids,
                // scores and name sent as empty strings. For example, a 25–20 set with no ids
                // gives resultado1_id "", resultado2_id "", puntuacion_1 "25" and puntuacion_2
                // "20".
                for( ResultadoParcial resultadoParcial : partidoActual.getParciales() ) {
                    jsonParcial = new JSONObject();
                    jsonParcial.put("resultado1_id", (Utiles.isNotEmpty(resultadoParcial.getResultado1Id()) ? resultadoParcial.getResultado1Id() : ""));
                    jsonParcial.put("resultado2_id", (Utiles.isNotEmpty(resultadoParcial.getResultado2Id()) ? resultadoParcial.getResultado2Id() : ""));
                    jsonParcial.put("puntuacion_1", (Utiles.isNotEmpty(resultadoParcial.getPuntuacion1()) ? resultadoParcial.getPuntuacion1() : ""));
                    jsonParcial.put("puntuacion_2", (Utiles.isNotEmpty(resultadoParcial.getPuntuacion2()) ? resultadoParcial.getPuntuacion2() : ""));
                    jsonParcial.put("resultado_nombre", (Utiles.isNotEmpty(resultadoParcial.getNombre()) ? resultadoParcial.getNombre() : ""));
                    jsonParcial.put("resultado_fecha_inicio", resultadoParcial.getFormattedDate());
                    jsonParciales.put(jsonParcial);
                }
                jsonPartido.put("parciales",jsonParciales);
                conector.addParam("partido", jsonPartido);
                return ServicioParser.parseModeloValido(conector.send(AppMileyenda.API_VERSION_5));
            } catch (Exception e) {
                Log.error("Enviar acta",e.toString());
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Modelo modelo) {
            // The loading dialog is always closed. Only a non-null reply sets the result code and
            // finishes; otherwise the user stays on the screen with the edits intact.
            dialog.cancel();
            if( modelo != null ){
                setResult(ACTA_ACTUALIZADA_RESULT);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == btEditarPuntuacion){
            showPuntuacionDialog();
        } else if(view == btEditarParciales || view == bloqueParciales){
            // Clears focus from both result fields before the partials dialog opens, so neither
            // field keeps focus behind it.
            etResultado1.clearFocus();
            etResultado2.clearFocus();
            showParcialesDialog();
        }
    }

    /**
     * Builds one summary line per partial: the name and both scores, plus the short localized
     * start time when there is a start date. A null name is replaced by an empty string only in
     * the timed format.
     */
    private CharSequence formatParcial(ResultadoParcial resultadoParcial){
        CharSequence result;
        Calendar startDate = resultadoParcial.getStartDate();
        if(startDate == null){
            result = getResources().getString(R.string.resultado_parciales,resultadoParcial.getNombre(),resultadoParcial.getPuntuacion1(), resultadoParcial.getPuntuacion2());
        } else {
            result = getResources().getString(R.string.resultado_parciales_time, resultadoParcial.getNombre()==null?"":resultadoParcial.getNombre(), resultadoParcial.getPuntuacion1(), resultadoParcial.getPuntuacion2(), DateFormat.getTimeInstance(DateFormat.SHORT).format(startDate.getTime()));
        }
        return result;
    }

    /**
     * Opens a dialog listing the partials. It edits a new ArrayList built from the match's
     * partials, or an empty list when there are none, so rows are created and changed through the
     * adapter.
     */
    private void showParcialesDialog(){
        final AlertDialog pregunta = new AlertDialog.Builder(actividad).create();

        final View view = actividad.getLayoutInflater().inflate(R.layout.popup_parciales,null);
        pregunta.setView(view);
        pregunta.setCancelable(true);

        ArrayList<ResultadoParcial> resultadoParciales;
        if(partidoActual.getParciales() != null && partidoActual.getParciales().size() > 0){
            resultadoParciales = new ArrayList<>(partidoActual.getParciales());
        } else {
            resultadoParciales = new ArrayList<>();
        }

        final ResultadoParcialAdapter parciales_adapter = new ResultadoParcialAdapter(actividad,resultadoParciales);

        final ListView listado_parciales = (ListView) view.findViewById(R.id.listado_resultados);
        Button btEnviar = (Button) view.findViewById(R.id.enviar);
        CardView btNuevoSet = (CardView) view.findViewById(R.id.nuevo_set);
        btNuevoSet.setVisibility(BuildConfig.APP_FLAVOR == AppFlavor.FFRM ? View.GONE : View.VISIBLE);
        btNuevoSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new set always starts at 0–0, with no name, ids or date set.
                ResultadoParcial resultadoParcial = new ResultadoParcial();
                resultadoParcial.setPuntuacion1("0");
                resultadoParcial.setPuntuacion2("0");

                parciales_adapter.add(resultadoParcial);
                // Adding a set writes the adapter's list back to the match at once, so the new set
                // stays in partidoActual even if the dialog is later cancelled.
                partidoActual.setParciales(parciales_adapter.getElementos());

                Utiles.setListViewHeight(listado_parciales);

            }
        });

        listado_parciales.setAdapter(parciales_adapter);

        // The list height is recomputed after each adapter change, and once more below for the
        // initial rows.
        listado_parciales.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                Utiles.setListViewHeight(listado_parciales);
            }
        });

        Utiles.setListViewHeight(listado_parciales);

        btEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send button stores the adapter's list in the match and rebuilds the summary
                // text; it does not contact the server.
                partidoActual.setParciales( parciales_adapter.getElementos() );
                updateParciales();
                pregunta.cancel();
            }
        });

        pregunta.show();
    }

    // Metodo para crear/editar puntuacion
    private void showPuntuacionDialog(){
        // The three values are edited only inside the dialog's own fields. Only Guardar copies
        // them into partidoActual, so cancelling or tapping outside leaves the match unchanged.
        final AlertDialog pregunta = new AlertDialog.Builder(actividad).create();

        final View view = actividad.getLayoutInflater().inflate(R.layout.popup_puntuacion_partido,null);
        pregunta.setView(view);
        pregunta.setCancelable(true);

        // Ganar
        final EditText valor_ganar = (EditText) view.findViewById(R.id.valor_ganar);
        FrameLayout btSumarGanar = (FrameLayout)view.findViewById(R.id.bt_sumar_ganar);
        FrameLayout btRestarGanar = (FrameLayout)view.findViewById(R.id.bt_restar_ganar);
        // Empatar
        final EditText valor_empatar = (EditText) view.findViewById(R.id.valor_empatar);
        FrameLayout btSumarEmpatar = (FrameLayout)view.findViewById(R.id.bt_sumar_empatar);
        FrameLayout btRestarEmpatar = (FrameLayout)view.findViewById(R.id.bt_restar_empatar);
        // Perder
        final EditText valor_perder = (EditText) view.findViewById(R.id.valor_perder);
        FrameLayout btSumarPerder = (FrameLayout)view.findViewById(R.id.bt_sumar_perder);
        FrameLayout btRestarPerder = (FrameLayout)view.findViewById(R.id.bt_restar_perder);

        FrameLayout guardar = (FrameLayout)view.findViewById(R.id.guardar);
        FrameLayout cancelar = (FrameLayout)view.findViewById(R.id.cancelar);

        if(Utiles.isNotEmpty(partidoActual.getPuntosGanar())){
            valor_ganar.setText(partidoActual.getPuntosGanar());
        }

        if(Utiles.isNotEmpty(partidoActual.getPuntosEmpatar())){
            valor_empatar.setText(partidoActual.getPuntosEmpatar());
        }

        if(Utiles.isNotEmpty(partidoActual.getPuntosPerder())){
            valor_perder.setText(partidoActual.getPuntosPerder());
        }

        // Plus on an empty field gives "0", not "1"; otherwise it adds one, so "2" becomes "3".
        btSumarGanar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utiles.isNotEmpty(valor_ganar.getText().toString())) {
                    Integer valor = Integer.parseInt(valor_ganar.getText().toString());
                    valor_ganar.setText(String.valueOf(valor + 1));
                } else {
                    valor_ganar.setText("0");
                }
            }
        });

        // Minus never goes below zero: "3" becomes "2", "0" stays "0", and an empty field becomes
        // "0".
        btRestarGanar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utiles.isNotEmpty(valor_ganar.getText().toString())) {
                    Integer valor = Integer.parseInt(valor_ganar.getText().toString());
                    if( valor > 0 ) {
                        valor_ganar.setText(String.valueOf(valor - 1));
                    }
                } else {
                    valor_ganar.setText("0");
                }
            }
        });

        // Same increment rule for the draw points.
        btSumarEmpatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utiles.isNotEmpty(valor_empatar.getText().toString())) {
                    Integer valor = Integer.parseInt(valor_empatar.getText().toString());
                    valor_empatar.setText(String.valueOf(valor + 1));
                } else {
                    valor_empatar.setText("0");
                }
            }
        });

        // Same floor-at-zero decrement rule for the draw points.
        btRestarEmpatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utiles.isNotEmpty(valor_empatar.getText().toString())) {
                    Integer valor = Integer.parseInt(valor_empatar.getText().toString());
                    if( valor > 0 ) {
                        valor_empatar.setText(String.valueOf(valor - 1));
                    }
                } else {
                    valor_empatar.setText("0");
                }
            }
        });

        // Same increment rule for the loss points.
        btSumarPerder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utiles.isNotEmpty(valor_perder.getText().toString())) {
                    Integer valor = Integer.parseInt(valor_perder.getText().toString());
                    valor_perder.setText(String.valueOf(valor + 1));
                } else {
                    valor_perder.setText("0");
                }
            }
        });

        // Same floor-at-zero decrement rule for the loss points.
        btRestarPerder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utiles.isNotEmpty(valor_perder.getText().toString())) {
                    Integer valor = Integer.parseInt(valor_perder.getText().toString());
                    if( valor > 0 ) {
                        valor_perder.setText(String.valueOf(valor - 1));
                    }
                } else {
                    valor_perder.setText("0");
                }
            }
        });

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guardar
                if (Utiles.isNotEmpty(valor_ganar.getText().toString())) {
                    partidoActual.setPuntosGanar(valor_ganar.getText().toString());
                } else {
                    partidoActual.setPuntosGanar("0");
                }

                if (Utiles.isNotEmpty(valor_empatar.getText().toString())) {
                    partidoActual.setPuntosEmpatar(valor_empatar.getText().toString());
                } else {
                    partidoActual.setPuntosEmpatar("0");
                }

                if (Utiles.isNotEmpty(valor_perder.getText().toString())) {
                    partidoActual.setPuntosPerder(valor_perder.getText().toString());
                } else {
                    partidoActual.setPuntosPerder("0");
                }

                // The card labels are refreshed from partidoActual, so they show the stored
                // values, "0" included.
                tvPuntuacionGanar.setText(partidoActual.getPuntosGanar());
                tvPuntuacionEmpatar.setText(partidoActual.getPuntosEmpatar());
                tvPuntuacionPerder.setText(partidoActual.getPuntosPerder());
                pregunta.cancel();
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pregunta.cancel();
            }
        });

        pregunta.show();
    }

    /**
     * Joins the formatted partials with newlines, with no prefix or suffix and a limit of -1, so
     * the list is never truncated. A null or empty list clears the text but leaves the card's
     * visibility as it was.
     */
    private void updateParciales(){
        if(partidoActual.getParciales() != null && partidoActual.getParciales().size() > 0){
            bloqueParciales.setVisibility(View.VISIBLE);
            CharSequence parcialesText = CollectionsKt.joinToString(partidoActual.getParciales(), "\n", "", "",-1,"", parcial -> formatParcial(parcial));
            tvParciales.setText(parcialesText);
        } else {
            tvParciales.setText("");
        }
    }
}

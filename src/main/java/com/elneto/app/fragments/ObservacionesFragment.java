/*
 * Shows a match's observations and lets the user add one. The arguments give the match id and
 * date. Creating the view starts ObservacionesTask, which sends the match id to the listing
 * service, parses the reply into messages and binds them to the list. The attachment button opens
 * the text input screen with TEXT_INPUT_REQUEST, and an OK result for that code starts a fresh
 * task so the new observation appears. Attaching is refused with a toast once 36 hours have passed
 * since the match date.
 */
package com.elneto.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elneto.app.AppMileyenda;
import com.elneto.app.BuildConfig;
import com.elneto.app.ObservacionTextInputActivity;
import com.elneto.app.R;
import com.elneto.app.adaptadores.ObservacionesAdapter;
import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.modelos.Mensaje;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.AppFlavor;
import com.elneto.app.webservices.Conector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment "Observaciones" del partido
 */
public class ObservacionesFragment extends Fragment {
    // Id partido
    private int idPartido;
    // Fecha del partido
    private String fechaPartido;
    // Cargando
    private View cargando;
    // Listado con las observaciones
    private ListView listadoObservaciones;
    // Constantes
    private static final int TEXT_INPUT_REQUEST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Without this key idPartido stays 0, and fechaPartido is null when the date key is
            // absent.
            if (b.containsKey("id_partido"))
                idPartido = b.getInt("id_partido");
            fechaPartido = b.getString("fecha_partido");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_observaciones, container, false);
        // Guarda los componentes en variables
        cargando = view.findViewById(R.id.cargando);
        listadoObservaciones = (ListView) view.findViewById(R.id.listado_comentarios);
        // Boton para adjuntar observacion
        View btAttachment = view.findViewById(R.id.bt_attachment);
        // Only the FFRM_DELEGATE flavor hides the button. The listener below is still set, but a
        // view that is GONE receives no clicks.
        if (BuildConfig.APP_FLAVOR == AppFlavor.FFRM_DELEGATE) {
            btAttachment.setVisibility(View.GONE);
        } else {
            btAttachment.setVisibility(View.VISIBLE);

        }
        // Evento click
        btAttachment.setOnClickListener(v -> openAttachmentInput(v));
        // Carga observaciones
        new ObservacionesTask().execute();
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled input returns here without reloading, so the current list stays as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == TEXT_INPUT_REQUEST) {
            //noinspection ResultOfMethodCallIgnored
            new ObservacionesTask().execute();
        }
    }

    private void openAttachmentInput(View v) {
        boolean isOldGame = false;
        try {
            // The date must match this pattern and is read in the device's default time zone. On a
            // ParseException isOldGame stays false and the input screen opens anyway.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Calendar adjusted = Calendar.getInstance();
            adjusted.setTime(sdf.parse(fechaPartido));
            adjusted.add(Calendar.HOUR_OF_DAY, 36); // Attaching allowed up to 36 hours after the game date
            Calendar ahora = Calendar.getInstance();
            // For example, a match at 20:00 gives a cutoff of 08:00 two days later, and pressing
            // the button after that shows the expired-date toast.
            if (adjusted.before(ahora)) {
                isOldGame = true;
            }
        } catch (ParseException nex) {
            //- proceed
        }
        if (isOldGame) {
            Toast.makeText(requireContext(), R.string.observation_attachment_expired_date, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = ObservacionTextInputActivity.createIntent(requireContext(), "attachment", idPartido);
        startActivityForResult(intent, TEXT_INPUT_REQUEST);
    }

    /** Tarea en segundo plano que obtiene las observaciones */
    private class ObservacionesTask extends MyAsyncTask<String, Void, ArrayList<Mensaje>> {

        private final Conector conector;

        /** Constructor */
        ObservacionesTask() {
            // Each load builds a new task, and with it a new Conector that carries only this
            // match's id.
            conector = new Conector("juegos/listar_observacionpartidos");
        }

        /** Acciones antes de lanzar la tarea */
        @Override
        protected void onPreExecute() {
            cargando.setVisibility(View.VISIBLE);
            // The list is hidden while loading and shown again in onPostExecute, whatever the
            // outcome.
            listadoObservaciones.setVisibility(View.GONE);
        }

        /** Tarea en segundo plano */
        @Override
        protected ArrayList<Mensaje> doInBackground(String... params) {
            // Any exception from sending or parsing is printed and turned into a null result.
            try {
                conector.addParam("partido_id", idPartido);
                String httpResponse = conector.send(AppMileyenda.API_VERSION_5);
                return ServicioParser.parseObservaciones(httpResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Error
            return null;
        }

        /** Acciones al finalizar la tarea */
        @Override
        protected void onPostExecute(ArrayList<Mensaje> result) {
            cargando.setVisibility(View.GONE);
            listadoObservaciones.setVisibility(View.VISIBLE);
            // On a null result no adapter is set. The list then keeps what it showed before, or
            // stays empty on the first load.
            if (result != null) {
                // Crea el adaptador
                ObservacionesAdapter adapter = new ObservacionesAdapter(result);
                // Lo asigna al listado
                listadoObservaciones.setAdapter(adapter);
            }
        }
    }

}

package com.elneto.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elneto.app.AppMileyenda;
import com.elneto.app.R;
import com.elneto.app.adaptadores.JugadoresPrePartidoAdapter;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.webservices.Conector;

import java.util.ArrayList;

/**
 * Shows the pre-match players for one team of a match. The two toggle buttons switch the adapter
 * between this team's players and imported players.
 */
public class JugadoresPrePartidoFragment extends Fragment {

    private int idPartido;
    private int equipoOrden;
    private LinearLayout cargando;
    private ListView listado;
    private TextView txtContadorAsistencias;
    private RelativeLayout bloqueSinDatos;
    private Activity actividad;
    private View rootView;

    private JugadoresPrePartidoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actividad = getActivity();
        // Each argument is read only if its key is present. A missing key leaves the field at 0,
        // and that 0 is sent to the service unchanged.
        Bundle b = getArguments();
        if (b != null) {
            if(b.containsKey("partido_id")) {
                idPartido = b.getInt("partido_id");
            }
            if(b.containsKey("equipo_orden")) {
                equipoOrden = b.getInt("equipo_orden");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_jugadores_pre_partido, container, false);

        cargando = (LinearLayout) rootView.findViewById(R.id.cargando_grande);
        listado = (ListView) rootView.findViewById(R.id.listado_jugadores);
        txtContadorAsistencias = (TextView) rootView.findViewById(R.id.contador_asistencias);
        bloqueSinDatos = (RelativeLayout) rootView.findViewById(R.id.contenedor_sin_datos);

        // Boton "Jugadores de este equipo"
        final View btFromThisTeam = rootView.findViewById(R.id.bt_players_from_this_team);
        // Boton "Jugadores importados"
        final View btImported = rootView.findViewById(R.id.bt_players_imported);

        // Selecciona el boton "Jugadores de este equipo"
        btFromThisTeam.setSelected(true);
        // Evento click
        btFromThisTeam.setOnClickListener(v -> selectFromThisTeam(btFromThisTeam, btImported, v));

        // Deseleccionar el boton "Jugadores importados"
        btImported.setSelected(false);
        // Evento click
        btImported.setOnClickListener(v -> selectImported(btFromThisTeam, btImported, v));

        // Carga los jugadores
        JugadoresTask task= new JugadoresTask();
        // A new load starts on every onCreateView, so recreating the view fetches the players
        // again and replaces the adapter.
        task.execute();

        return rootView;
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void selectFromThisTeam(View btFromThisTeam, View btImported, View v) {
        // Clicks before the list has loaded do nothing. This keeps the buttons' selected state
        // matching the adapter's filter at all times.
        if (adapter != null) {
            btFromThisTeam.setSelected(true);
            btImported.setSelected(false);
            adapter.showOnlyThisTeam();
        }
    }

    private void selectImported(View btFromThisTeam, View btImported, View v) {
        if (adapter != null) {
            btFromThisTeam.setSelected(false);
            btImported.setSelected(true);
            adapter.showImportedOnly();
        }
    }

    /** Tarea asíncrona para cargar los jugadores */
    private class JugadoresTask extends AsyncTask<String, Void, ArrayList<Jugador>> {

        private final Conector conector;

        /** Constructor */
        JugadoresTask() {
            conector = new Conector("arbitros/jugadores_prepartido");
        }

        /** Antes de lanzar la tarea */
        @Override
        protected void onPreExecute() {
            cargando.setVisibility(View.VISIBLE);
        }

        /** Tarea en segundo plano */
        @Override
        protected ArrayList<Jugador> doInBackground(String... params) {
            try {
                conector.addParam("partido_id", idPartido);
                conector.addParam("equipo_orden", equipoOrden);

                String httpResponse = conector.send(AppMileyenda.API_VERSION_5);

                return ServicioParser.parseJugadores(httpResponse);

            } catch (Exception e) {
                // Any request or parse failure is swallowed here and returned as null.
                // onPostExecute shows the no-data block for null, the same as for an empty list.
                e.printStackTrace();
            }
            // Error
            return null;
        }

        /** Al finalizar la tarea */
        @Override
        protected void onPostExecute(ArrayList<Jugador> result) {
            cargando.setVisibility(View.GONE);
            // Si hay datos
            if (result != null && result.size() > 0) {
                // Muestra el listado
                bloqueSinDatos.setVisibility(View.GONE);
                listado.setVisibility(View.VISIBLE);
                // Creo y seteo el adaptador
                adapter = new JugadoresPrePartidoAdapter(actividad, result);
                // The filter is applied before the first count and before setAdapter, so the list
                // never appears unfiltered.
                adapter.showOnlyThisTeam();
                // Actualiza el contador de jugadores asistentes
                updateAttendanceCounter();
                // Registra observer para actualiza el contador de jugadores, cada vez que se actualiza un elemento del adaptador del listado
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        // Actualiza el contador de jugadores asistentes
                        updateAttendanceCounter();
                    }
                });
                listado.setAdapter(adapter);

            } else {
                // Muestra el bloque sin datos
                listado.setVisibility(View.GONE);
                bloqueSinDatos.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Actualizar el contador de jugadores asistentes */
    private void updateAttendanceCounter() {
        // Needs a non-null adapter, which holds because this is only called after the adapter is
        // created. The argument order must match the string's placeholders: suspended, starters,
        // substitutes, not suspended. The string comes from the activity kept in onCreate, so a
        // load that ends after the fragment is detached still finds it.
        txtContadorAsistencias.setText(actividad.getString(R.string.texto_contador_asistencias_player
                , adapter.countSuspended()
                , adapter.countStarters()
                , adapter.countSubstitutes()
                , adapter.countNotSuspended()));
    }

    /** Obtener listado de jugadores seleccionados */
    public ArrayList<Jugador> getSelectedPlayers() {
        // Returns null until players have loaded, and also when the load failed or was empty. The
        // returned list is a new ArrayList, but its Jugador elements are the same objects that
        // getPlayersCopy returned.
        if (adapter != null) {
            //noinspection unchecked
            return new ArrayList<>(adapter.getPlayersCopy());
        }
        return null;
    }
}

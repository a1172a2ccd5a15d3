/*
 * Shows the players of one side of a match before it starts, with a running count of who attends
 * and who does not. onCreate reads the match id and team order from the arguments; onCreateView
 * inflates the layout, wires two toggle buttons and starts JugadoresTask, which fetches the
 * players off the main thread and then builds PersonalPrePartidoAdapter on the main thread. The
 * toggles and getPlayers only act once that adapter exists, so until a fetch succeeds they do
 * nothing or return null.
 */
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
import com.elneto.app.adaptadores.PersonalPrePartidoAdapter;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.webservices.Conector;

import java.util.ArrayList;

public class PersonalPrePartidoFragment extends Fragment
{

    /**
     * Host activity captured in onCreate; used as the adapter's context and to format the counter
     * string.
     */
    private Activity            actividad;
    private PersonalPrePartidoAdapter adapter;

    /**
     * Both stay 0 when the arguments lack their keys, and are sent to the server as they are.
     */
    private int         equipoOrden;
    private int         idPartido;

    private LinearLayout            cargando;
    private ListView                listado;
    private TextView                txtContadorAsistencias;
    private RelativeLayout          bloqueSinPartidos;

    private View view;

    public PersonalPrePartidoFragment()
    {
    }

    /**
     * Loads the player list: the request and parsing run in doInBackground, the view updates in
     * onPreExecute and onPostExecute. It reads the fragment's fields directly, so it must run
     * after onCreate and onCreateView have set them.
     */
    private class JugadoresTask extends AsyncTask<String, Void, ArrayList<Jugador>>
    {

        private final Conector conector;

        JugadoresTask()
        {
            conector = new Conector("arbitros/personal_prepartido");
        }

        @Override
        protected ArrayList<Jugador> doInBackground(String... params)
        {
            try
            {
                // The ids are read when the task runs, not when it is built, so they carry
                // whatever onCreate stored.
                conector.addParam("partido_id", idPartido);
                conector.addParam("equipo_orden", equipoOrden);
                String resultado = conector.send(AppMileyenda.API_VERSION_5);
                return ServicioParser.parseJugadores(resultado);
            }
            catch (Exception e){ e.printStackTrace(); }
            // Any exception, from the network call or from the parser, ends here and is then
            // handled like an empty result.
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<Jugador> result)
        {
            cargando.setVisibility(View.GONE);
            // A null result and an empty list both show the no-data block instead of the list.
            if (result != null && result.size() > 0)
            {
                bloqueSinPartidos.setVisibility(View.GONE);
                listado.setVisibility(View.VISIBLE);
                adapter = new PersonalPrePartidoAdapter(actividad, result);
                // The list opens filtered to this team, matching the button selected in
                // onCreateView.
                adapter.showOnlyThisTeam();
                // The counter is filled once now and again on each adapter change, with the
                // attending count as the first format argument and the not-attending count as the
                // second.
                txtContadorAsistencias.setText(actividad.getString(R.string.texto_contador_asistencias, adapter.getCantidadAsisten(), adapter.getCantidadNoAsisten()));
                adapter.registerDataSetObserver(new DataSetObserver()
                {
                    @Override
                    public void onChanged()
                    {
                        super.onChanged();
                        txtContadorAsistencias.setText(actividad.getString(R.string.texto_contador_asistencias, adapter.getCantidadAsisten(), adapter.getCantidadNoAsisten()));
                    }
                });
                listado.setAdapter(adapter);
            }
            else
            {
                listado.setVisibility(View.GONE);
                bloqueSinPartidos.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before doInBackground, so the spinner shows while loading.
            cargando.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        actividad = this.getActivity();
        Bundle bundle = this.getArguments();
        if(bundle!=null){
            if(bundle.containsKey("partido_id")){
                idPartido   = bundle.getInt("partido_id");
            }
            if(bundle.containsKey("equipo_orden")){
                equipoOrden   = bundle.getInt("equipo_orden");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_personal_pre_partido, container, false);

        cargando        = view.findViewById(R.id.cargando_grande);
        listado         = view.findViewById(R.id.listado_jugadores);
        txtContadorAsistencias = view.findViewById(R.id.contador_asistencias);
        bloqueSinPartidos = view.findViewById(R.id.contenedor_sin_datos);

        final View bt_jugadores_de_este_equipo = view.findViewById(R.id.bt_players_from_this_team);
        final View bt_jugadores_importados = view.findViewById(R.id.bt_players_imported);
        // Start with this team selected, matching the filter applied when the list arrives.
        bt_jugadores_de_este_equipo.setSelected(true);
        bt_jugadores_de_este_equipo.setOnClickListener((v) ->  showTeamPlayers(bt_jugadores_de_este_equipo, bt_jugadores_importados, v));
        bt_jugadores_importados.setSelected(false);
        bt_jugadores_importados.setOnClickListener((v) ->  showImportedPlayers(bt_jugadores_de_este_equipo, bt_jugadores_importados, v));

        // A new task is started on each onCreateView, so recreating the view fetches the list
        // again.
        final JugadoresTask task = new JugadoresTask();
        task.execute();

        return view;
    }

    private void showTeamPlayers(View bt_jugadores_de_este_equipo, View bt_jugadores_importados, View view) {
        // Before the list has loaded, or when it came back empty, the tap is ignored and the
        // selection does not change.
        if(adapter!=null) {
            bt_jugadores_de_este_equipo.setSelected(true);
            bt_jugadores_importados.setSelected(false);
            adapter.showOnlyThisTeam();
        }
    }


    public ArrayList getPlayers() {
        if(adapter!=null) {

            // Returns a new list holding the adapter's players, so callers changing it do not
            // alter the adapter's own list; null until a non-empty list has loaded.
            return new ArrayList(adapter.getAllPlayers());
        }
        return null;
    }

    private void showImportedPlayers(View bt_jugadores_de_este_equipo, View bt_jugadores_importados, View view) {
        if(adapter!=null) {
            bt_jugadores_de_este_equipo.setSelected(false);
            bt_jugadores_importados.setSelected(true);
            adapter.showOnlyImported();
        }
    }



}

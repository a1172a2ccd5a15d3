/*
 * Lists one team's players for a match from cached pre-match data and opens a per-player incident
 * screen on tap. onCreate reads the match id and orden from the arguments. onCreateView fetches
 * the cached JSON for that match, builds Jugador objects from the array named "jugadores_" plus
 * orden, and feeds them to the list. When no cached data exists it starts MinutoActivity instead.
 */
package com.elneto.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elneto.app.AppMileyenda;
import com.elneto.app.IncidenciasMinutoActivity;
import com.elneto.app.MinutoActivity;
import com.elneto.app.R;
import com.elneto.app.adaptadores.JugadoresMinutoAdapter;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.utiles.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JugadoresMinutoFragment extends Fragment {

    private JSONObject datosPartido;
    private Activity actividad;
    private int idPartido;
    /**
     * Chooses the JSON array: orden 1 reads "jugadores_1". It is also passed on to the incident
     * screen.
     */
    private int orden;
    private View view;
    private ListView listado;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actividad = getActivity();

        Bundle args = getArguments();
        // Without arguments, or without a key, the match id and orden stay 0.
        if(args != null) {
            if(args.containsKey("partido_id")) idPartido = args.getInt("partido_id");
            if(args.containsKey("orden")) orden = args.getInt("orden");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_jugadores_minuto, container, false);

        listado = view.findViewById(R.id.listado);

        listado.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intentJugador = new Intent(actividad, IncidenciasMinutoActivity.class);
                Bundle args = new Bundle();
                args.putInt("partido_id", idPartido);
                args.putInt("orden", orden);
                // Id, name and team id all come from the adapter item at the tapped position.
                args.putInt("jugador_id", ((Jugador) listado.getAdapter().getItem(position)).getId());
                args.putString("jugador_nombre", ((Jugador) listado.getAdapter().getItem(position)).getName());
                args.putInt("equipo_id", ((Jugador) listado.getAdapter().getItem(position)).getTeamId());
                intentJugador.putExtras(args);
                startActivity(intentJugador);
            }
        });

        // A null result sends the user back to MinutoActivity instead of building the list.
        datosPartido = AppMileyenda.getInstance().getDatosPrepartido(idPartido);

        if (datosPartido == null) {
            /* FIXME volver atras de manera acorde pero que no vuelva con datos basura
            */
            Intent intent = new Intent(actividad, MinutoActivity.class);
            Bundle args = new Bundle();
            args.putInt("partido_id", idPartido);
            intent.putExtras(args);
            // With FLAG_ACTIVITY_CLEAR_TOP, if MinutoActivity is already in the back stack, the
            // activities above it are cleared and it is brought forward. This fragment still
            // returns its view, with no adapter set.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            try {
                ArrayList<Jugador> jugadoresEquipo = new ArrayList<>();

                // A missing key makes getJSONArray throw, and the list is left without an adapter.
                JSONArray jugadores = datosPartido.getJSONArray("jugadores_" + orden);

                for (int i = 0; i < jugadores.length(); i++) {
                    jugadoresEquipo.add(new Jugador(jugadores.getJSONObject(i)));
                }

                JugadoresMinutoAdapter jugadoresMinutoAdapter = new JugadoresMinutoAdapter(actividad, jugadoresEquipo);
                listado.setAdapter(jugadoresMinutoAdapter);

            } catch (Exception e) {
                // Any parsing failure is only logged, so the user sees an empty list.
                Log.info("parseaJugadores" + e.toString());
            }
        }

        return view;
    }
}

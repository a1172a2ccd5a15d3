/*
 * Lists the staff of one side of a match for the minute screen, using the pre-match JSON cached by
 * AppMileyenda under the match id. The fragment arguments "partido_id" and "orden" pick the match
 * and the array "personal_<orden>". Each entry becomes a Jugador shown through
 * JugadoresMinutoAdapter. Tapping a person opens IncidenciasMinutoActivity for that person in that
 * match. If no cached data exists, it restarts MinutoActivity for the match instead.
 */
package com.elneto.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class PersonalMinutoFragment extends Fragment {

	private Activity actividad;
	private ListView listado;
	private View view;
	private int idPartido;
	private int orden;
	private JSONObject datosPartido;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actividad = getActivity();
		
		Bundle extra = getArguments();
		
		// Missing arguments or keys leave idPartido and orden at 0.
		if(extra!=null){
			
			if(extra.containsKey("partido_id")){
				idPartido = extra.getInt("partido_id");
			}
			
			if(extra.containsKey("orden")){
				orden = extra.getInt("orden");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_jugadores_minuto, container,
				false);

		listado = (ListView) view.findViewById(R.id.listado);

		listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				Intent jIncidencias = new Intent(actividad,
						IncidenciasMinutoActivity.class);

				Bundle datos = new Bundle();

				datos.putInt("partido_id", idPartido);
				datos.putInt("orden", orden);
				// The tapped row's Jugador is read from the adapter at that position and supplies
				// the id, name and team id sent to the incidents screen.
				datos.putInt("jugador_id",
						((Jugador) listado.getAdapter().getItem(position)).getId());

				datos.putString("jugador_nombre",
						((Jugador) listado.getAdapter().getItem(position)).getName());
				datos.putInt("equipo_id",
						((Jugador) listado.getAdapter().getItem(position)).getTeamId());

				jIncidencias.putExtras(datos);
				startActivity(jIncidencias);
			}
		});

		datosPartido = AppMileyenda.getInstance().getDatosPrepartido(idPartido);

		if (datosPartido == null) {

			// Sin datos del partido se vuelve a la actividad del minuto
			Intent reiniciarActividad = new Intent(actividad,
					MinutoActivity.class);

			Bundle datos = new Bundle();
			datos.putInt("partido_id", idPartido);

			reiniciarActividad.putExtras(datos);
			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MinutoActivity in
			// the task and brings it back, instead of stacking a new copy.
			reiniciarActividad
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The view is still returned afterwards, with no adapter set, so the list stays empty.
			startActivity(reiniciarActividad);

		} else {

			try {

				ArrayList<Jugador> personal = new ArrayList<Jugador>();
				Jugador jugador;

				// The array key is built from orden; with orden 2 it reads "personal_2".
				JSONArray array = datosPartido.getJSONArray("personal_" + orden);
				

				for( int i=0; i<array.length(); i++ ){
					   jugador = new Jugador( array.getJSONObject(i) );
					   personal.add(jugador);
					}

				JugadoresMinutoAdapter adapter = new JugadoresMinutoAdapter(
						actividad, personal);

				listado.setAdapter(adapter);

			} catch (Exception e) {
				// A missing array or bad entry is only logged and no adapter is set, so the list
				// shows nothing.
				Log.info("parseaPersonal"+e.toString());
			}
		}
		return view;
	}
}

/*
 * Shows the list of pending matches from the "arbitros/partidos_pendientes" service, loading it as
 * soon as the view is built and again on pull-to-refresh. PartidoTask fetches and parses in the
 * background, then switches between the list and the "no matches" block. The mostrarCarga flag
 * decides whether the full loading overlay appears. Tapping a match opens PrePartidoActivity with
 * request code 1000, passing its place, time, round and permission flags. When that activity
 * returns with "recargar" set, the list is reloaded with the overlay shown again.
 */
package com.elneto.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elneto.app.AppMileyenda;
import com.elneto.app.PrePartidoActivity;
import com.elneto.app.R;
import com.elneto.app.adaptadores.PartidoAdapter;
import com.elneto.app.modelos.Partido;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.webservices.Conector;

public class PendientesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private Activity actividad;
	private ListView listado;
	private SwipeRefreshLayout swipeLayout;
	private View view;
	private LinearLayout cargando;
	private RelativeLayout bloqueSinPartidos;
	
	private boolean mostrarCarga;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Only the request code used when opening PrePartidoActivity is handled here; other
		// results are ignored.
		if (requestCode == 1000) {
			boolean recargar = false;
			
			// A null result Intent, for example when the activity closes without setting a result,
			// leaves recargar false and nothing is reloaded.
			if (data != null) {
				recargar = data.getBooleanExtra("recargar", false);
			}
			
			if (recargar){
				// Turns the full overlay back on for this reload, because an earlier successful
				// load will have cleared the flag.
				mostrarCarga = true;
				new PartidoTask().execute();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actividad = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_pendientes, container, false);

		cargando = (LinearLayout) view.findViewById(R.id.cargando_grande);
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);

		swipeLayout
				.setProgressBackgroundColor(R.color.grisNevada);
		swipeLayout.setColorSchemeResources(R.color.blanco, R.color.blanco,
				R.color.blanco, R.color.blanco);

		listado = (ListView) view.findViewById(R.id.listado_partidos_pendientes);

		listado.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Solo se permite refrescar cuando la lista está arriba del todo
				int topRowVerticalPosition = (listado == null || listado
						.getChildCount() == 0) ? 0 : listado.getChildAt(0)
						.getTop();
				
				swipeLayout.setEnabled((topRowVerticalPosition >= 0));
			}
		});

		listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Partido p = (Partido) listado.getAdapter().getItem(position);

				// Items with id 0, and null items, are not opened.
				if (p != null && p.getId() != 0) {

					Intent p_pre_partido = new Intent(actividad,
							PrePartidoActivity.class);

					Bundle datos = new Bundle();

					datos.putInt("partido_id", p.getId());
					datos.putString("torneo_id", p.getIdTorneo());
					datos.putString("partido_fecha", p.getFecha());
					datos.putString("partido_hora", p.getHora());
					datos.putString("partido_lugar", p.getLugar());
					datos.putString("partido_latitud", p.getLatitud());
					datos.putString("partido_longitud", p.getLongitud());
					datos.putString("partido_jornada", p.getTorneoJornada());
			
					datos.putInt("tipo_competicion", p.getTipoCompeticion());		
					datos.putBoolean("aplazado", p.isAplazado());					
					// optBoolean returns false when a key is absent, so a missing permission in
					// the match's JSON is passed on as not allowed.
					datos.putBoolean("puede_importar", p.getPermisos().optBoolean("importar"));
					datos.putBoolean("puede_aplazar", p.getPermisos().optBoolean("aplazar"));
					datos.putBoolean("puede_finalizar", p.getPermisos().optBoolean("finalizar"));

					p_pre_partido.putExtras(datos);

					// The request code must match the one checked in onActivityResult, or a
					// "recargar" result will not trigger a reload.
					startActivityForResult(p_pre_partido, 1000);
				}
			}
		});

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new PartidoTask().execute();
			}
		});

		bloqueSinPartidos = (RelativeLayout) view
				.findViewById(R.id.contenedor_sin_datos);
		
		// Setting the flag before the first execute makes the initial load show the overlay.
		mostrarCarga = true;
		// The task starts only after every view field above is assigned, because onPreExecute and
		// onPostExecute use them straight away.
		new PartidoTask().execute();
		
		return view;
	}

	private class PartidoTask extends AsyncTask<String, Void, Partido[]> {

		private final Conector conector;

		public PartidoTask() {
			this.conector = new Conector("arbitros/partidos_pendientes");
		}

		@Override
		protected Partido[] doInBackground(String... params) {
			try {

				return ServicioParser.parsePartidosPendientes(conector.send(AppMileyenda.API_VERSION_5));

			} catch (Exception e) {
				e.printStackTrace();
				actividad.runOnUiThread(() -> Toast.makeText(actividad, R.string.noconex, Toast.LENGTH_LONG).show());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Partido[] result) {

			cargando.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);

			if (result != null && result.length > 0) {
				
				mostrarCarga = false;
				bloqueSinPartidos.setVisibility(View.GONE);
				swipeLayout.setVisibility(View.VISIBLE);
				listado.setVisibility(View.VISIBLE);

				int firtsVisiblePos = listado.getFirstVisiblePosition();

				PartidoAdapter adapter = new PartidoAdapter(actividad, result);
				listado.setAdapter(adapter);
				listado.setSelection(firtsVisiblePos);

			} else {

				listado.setVisibility(View.GONE);
				// With the list and swipe container hidden, a reload can then come only from
				// PrePartidoActivity returning with "recargar" set, or from a new view being
				// created.
				swipeLayout.setVisibility(View.GONE);
				bloqueSinPartidos.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			if (mostrarCarga) {
				cargando.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onRefresh() {
	}

}

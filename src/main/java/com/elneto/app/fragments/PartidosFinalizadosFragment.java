/*
 * Shows the list of finished matches returned by the "arbitros/partidos_finalizados" service. A
 * fresh PartidoTask runs each time the fragment becomes visible to the user and on every
 * pull-to-refresh. The task fetches and parses the matches in the background, then switches
 * between the list and the "no matches" block. The mostrarCarga flag keeps the large loading
 * overlay in use until the first non-empty result arrives. Tapping a match whose two captain ids
 * are both non-zero opens PartidoDetalle with that match's data.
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
import com.elneto.app.PartidoDetalle;
import com.elneto.app.R;
import com.elneto.app.adaptadores.PartidoAdapter;
import com.elneto.app.modelos.Partido;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.webservices.Conector;

public class PartidosFinalizadosFragment extends Fragment {

	private Activity actividad;
	private ListView listado;
	private SwipeRefreshLayout swipeLayout;
	private View view;
	private LinearLayout cargando;
	private RelativeLayout bloqueSinPartidos;
	
	private boolean mostrarCarga;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// A new task is started on every change to visible, so switching back to this page always
		// reloads the list.
		if (isVisibleToUser) {
			new PartidoTask().execute();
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
		
		view = inflater.inflate(R.layout.fragment_partidos_finalizados,
				container, false);

		cargando = (LinearLayout) view.findViewById(R.id.cargando_grande);
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);

		swipeLayout
				.setProgressBackgroundColor(R.color.grisNevada);
		swipeLayout.setColorSchemeResources(R.color.blanco, R.color.blanco,
				R.color.blanco, R.color.blanco);

		listado = (ListView) view
				.findViewById(R.id.listado_partidos_finalizados);

		// Swipe-to-refresh is turned on only while the first row's top edge is at or below the
		// list's top; for example, after scrolling that row up 30 px its getTop is -30, so the
		// gesture scrolls the list instead of refreshing.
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

				// Rows missing either captain (id 0) do nothing when tapped, as does a null item.
				if (p != null && p.getIdCapitan1() != 0 && p.getIdCapitan2() != 0) {

					Intent p_detalle = new Intent(actividad,
							PartidoDetalle.class);

					Bundle datos = new Bundle();

					datos.putInt("partido_id", p.getId());
					datos.putString("torneo_id", p.getIdTorneo());
					datos.putInt("capitan1_id", p.getIdCapitan1());
					datos.putInt("capitan2_id", p.getIdCapitan2());
					datos.putString("capitan1_nombre", p.getNombreCapitan1());
					datos.putString("capitan2_nombre", p.getNombreCapitan2());
					datos.putInt("deporte_id", p.getIdDeporte());
					// Hard-coded to true for every match opened from this fragment.
					datos.putBoolean("finalizado", true);
					datos.putInt("tipo_competicion", p.getTipoCompeticion());
					datos.putString("nombre_jornada", p.getTorneoJornada());
					datos.putString("fecha_partido", p.getFechahora());

					p_detalle.putExtras(datos);

					// This class has no onActivityResult override, so whatever PartidoDetalle
					// returns for request code 100 is not handled here.
					startActivityForResult(p_detalle, 100);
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
		
		// Makes the next task show the full loading overlay; onPostExecute clears the flag once a
		// non-empty list arrives.
		mostrarCarga = true;
		
		return view;
	}

	/**
	 * An AsyncTask instance can run only once, so every load creates a new PartidoTask; each one
	 * builds its own Conector for the finished-matches endpoint.
	 */
	private class PartidoTask extends AsyncTask<String, Void, Partido[]> {

		private final Conector conector;

		public PartidoTask() {
			this.conector = new Conector("arbitros/partidos_finalizados");
		}

		@Override
		protected Partido[] doInBackground(String... params) {
			try {

				return ServicioParser.parsePartidosPendientes(conector.send(AppMileyenda.API_VERSION_5));

			} catch (Exception e) {
				e.printStackTrace();
				// doInBackground runs off the main thread, so the toast is posted through
				// runOnUiThread; the null returned below makes onPostExecute show the empty block.
				actividad.runOnUiThread(() -> Toast.makeText(actividad, R.string.noconex, Toast.LENGTH_LONG).show());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Partido[] result) {

			// Both the overlay and the swipe indicator are cleared whatever the result, so neither
			// stays spinning after a failure.
			cargando.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);

			if (result != null && result.length > 0) {
				
				// After one successful load, later reloads show only the swipe indicator and not
				// the full overlay.
				mostrarCarga = false;
				bloqueSinPartidos.setVisibility(View.GONE);
				swipeLayout.setVisibility(View.VISIBLE);
				listado.setVisibility(View.VISIBLE);

				// The first visible position is read before the adapter is replaced so the scroll
				// is kept; if row 12 was at the top, setSelection(12) puts it back after the
				// reload.
				int firtsVisiblePos = listado.getFirstVisiblePosition();

				PartidoAdapter adapter = new PartidoAdapter(actividad, result);
				listado.setAdapter(adapter);
				listado.setSelection(firtsVisiblePos);

			} else {

				listado.setVisibility(View.GONE);
				// The swipe container is hidden too, so pull-to-refresh is unavailable while the
				// empty block is shown.
				swipeLayout.setVisibility(View.GONE);
				bloqueSinPartidos.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the overlay shows while the request
			// is in flight.
			if (mostrarCarga) {
				cargando.setVisibility(View.VISIBLE);
			}
		}

	}

}

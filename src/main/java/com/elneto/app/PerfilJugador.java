/*
 * Shows a player's profile card. onCreate reads the player id from the extras, finds every view
 * and starts PerfilJugadorTask. The task hides the content, shows the loading view, and requests
 * the player record with that id in the background. When the request finishes, the loading view is
 * replaced by the content and each field that has a value is filled in. The loaded player is
 * stored in jugador, and onClick uses it to open the avatar in ImagenDetalle.
 */
package com.elneto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.elneto.app.adaptadores.EstadisticasAdapter;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;

public class PerfilJugador extends AppCompatActivity implements View.OnClickListener {

	private Activity actividad;

	/**
	 * Stays null until the task delivers a parsed player, and stays null if the request or parsing
	 * fails.
	 */
	private Jugador jugador;
	/**
	 * Stays 0 when no "id" extra is present, and is then sent as the player id.
	 */
	private int idJugador;

	private Toolbar toolbar;
	private ScrollView contenido;
	private LinearLayout cargando;
	private ImageView avatar;
	private TextView nombre, equipoNombre;
	private TextView dni, fechaNacimiento, licencia, sexo, categoria, talla, informacion, observaciones;
	private LinearLayout bloqueInfoJugador, bloqueDni, bloqueFechaNacimiento, bloqueSexo, bloqueCategoria,
			bloqueTalla, bloqueInformacion, bloqueLicencia, bloqueObservaciones, bloqueEstadisticas;
	private CardView cardviewInformacionJugador;
	private ListView listadoEstadisticas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.perfil_jugador_activity);

		toolbar = (Toolbar) findViewById(R.id.tool_bar_perfil);
		toolbar.setTitle(R.string.ficha);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		actividad = this;

		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("id")) {
			idJugador = bundle.getInt("id");
		}

		cargando = (LinearLayout) findViewById(R.id.cargando);
		contenido = (ScrollView) findViewById(R.id.scrollview);

		avatar = (ImageView) findViewById(R.id.perfil_imagen);
		avatar.setOnClickListener(this);
		nombre = (TextView) findViewById(R.id.perfil_nombre);
		equipoNombre = (TextView) findViewById(R.id.equipo_nombre);

		cardviewInformacionJugador = (CardView) findViewById(R.id.cardview_informacion_jugador);

		bloqueInfoJugador = (LinearLayout) findViewById(R.id.bloque_informacion_jugador);

		bloqueDni = (LinearLayout) findViewById(R.id.bloque_dni);
		dni = (TextView) findViewById(R.id.dni);

		bloqueFechaNacimiento = (LinearLayout) findViewById(R.id.bloque_fecha_nacimiento);
		fechaNacimiento = (TextView) findViewById(R.id.fecha_nacimiento);

		bloqueSexo = (LinearLayout) findViewById(R.id.bloque_sexo);
		sexo = (TextView) findViewById(R.id.sexo);

		bloqueCategoria = (LinearLayout) findViewById(R.id.bloque_categoria);
		categoria = (TextView) findViewById(R.id.categoria);

		bloqueTalla = (LinearLayout) findViewById(R.id.bloque_talla);
		talla = (TextView) findViewById(R.id.talla);

		bloqueInformacion = (LinearLayout) findViewById(R.id.bloque_informacion);
		informacion = (TextView) findViewById(R.id.informacion);

		bloqueLicencia = (LinearLayout) findViewById(R.id.bloque_licencia);
		licencia = (TextView) findViewById(R.id.licencia);

		bloqueObservaciones = (LinearLayout) findViewById(R.id.bloque_observaciones);
		observaciones = (TextView) findViewById(R.id.observaciones);

		bloqueEstadisticas = (LinearLayout) findViewById(R.id.bloque_estadisticas_jugador);
		listadoEstadisticas = (ListView) findViewById(R.id.listado_estadisticas_jugador);

		// Started only after every view field is assigned, because onPreExecute and onPostExecute
		// use those fields.
		new PerfilJugadorTask().execute();

		if(!Log.debug) {
			((AppMileyenda)getApplication()).getTracker(AppMileyenda.TrackerName.APP_TRACKER);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {

		if (view == avatar){
			// Taps are ignored until onPostExecute has stored a loaded player, and when it has no picture.
			if (jugador != null && Utiles.isNotEmpty(jugador.getAvatar())){

				Intent i = new Intent(actividad, ImagenDetalle.class);

				Bundle bundle = new Bundle();
				bundle.putString("url_imagen",jugador.getAvatar());

				i.putExtras(bundle);
				startActivity(i);

			}
		}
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

	//AsyncTask Jugador
	private class PerfilJugadorTask extends AsyncTask<String, Void, Jugador> {

		/**
		 * Each task instance creates its own Conector, and a new instance is built for each
		 * execute.
		 */
		private final Conector conector = new Conector("arbitros/ficha_jugador");

		@Override
		protected Jugador doInBackground(String... params) {

			Jugador resultado = null;
			try {
				// The parameter must be added before send so that the request carries the
				// player id.
				conector.addParam("jugador_id", idJugador);

				String response = conector.send(AppMileyenda.API_VERSION_5);
				resultado = ServicioParser.parseJugador(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultado;
		}

		@Override
		protected void onPostExecute(Jugador jugador) {
			// The loading view is swapped for the content even when the result is null. In that
			// case nothing below runs, and the views keep the state the layout gave them.
			cargando.setVisibility(View.GONE);
			contenido.setVisibility(View.VISIBLE);

			if (jugador!=null){

				// Stores the player on the activity so onClick can open the full-size avatar.
				PerfilJugador.this.jugador = jugador;

				// Name and team are hidden when empty, while the detail blocks further down are
				// only ever made visible here. An empty detail field therefore keeps whatever
				// visibility the layout sets.
				if(Utiles.isNotEmpty(jugador.getName()))
					nombre.setText(jugador.getName());
				else
					nombre.setVisibility(View.GONE);

				avatar.setAnimation(null);
				// The picture is loaded with Picasso only when the avatar value is non-empty, so
				// an empty value leaves the view's existing image.
				if (Utiles.isNotEmpty(jugador.getAvatar()))
					Picasso.with(actividad)
							.load(jugador.getAvatar())
							.into(avatar);

				if(Utiles.isNotEmpty(jugador.getTeamName()))
					equipoNombre.setText(jugador.getTeamName());
				else
					equipoNombre.setVisibility(View.GONE);

				//DNI
				if (Utiles.isNotEmpty(jugador.getDni())){

					// Every non-empty field shows the card and its container, so a single field
					// with a value is enough to show them, and the order of these blocks does not
					// matter.
					cardviewInformacionJugador.setVisibility(View.VISIBLE);
					bloqueInfoJugador.setVisibility(View.VISIBLE);
					bloqueDni.setVisibility(View.VISIBLE);
					dni.setText(jugador.getDni());
				}

				//Fecha de nacimiento
				if (Utiles.isNotEmpty(jugador.getBirthDate())){
					cardviewInformacionJugador.setVisibility(View.VISIBLE);
					bloqueInfoJugador.setVisibility(View.VISIBLE);
					bloqueFechaNacimiento.setVisibility(View.VISIBLE);
					fechaNacimiento.setText(jugador.getBirthDate());
				}

				//Sexo
				if (Utiles.isNotEmpty(jugador.getSex())){
					cardviewInformacionJugador.setVisibility(View.VISIBLE);
					bloqueInfoJugador.setVisibility(View.VISIBLE);
					bloqueSexo.setVisibility(View.VISIBLE);
					sexo.setText(jugador.getSex());
				}

				//Categoria
				if (Utiles.isNotEmpty(jugador.getCategory())){
					cardviewInformacionJugador.setVisibility(View.VISIBLE);
					bloqueInfoJugador.setVisibility(View.VISIBLE);
					bloqueCategoria.setVisibility(View.VISIBLE);
					categoria.setText(jugador.getCategory());
				}

				if (Utiles.isNotEmpty(jugador.getSize())){
					cardviewInformacionJugador.setVisibility(View.VISIBLE);
					bloqueInfoJugador.setVisibility(View.VISIBLE);
					bloqueTalla.setVisibility(View.VISIBLE);
					talla.setText(jugador.getSize());
				}

				if (Utiles.isNotEmpty(jugador.getInformation())){
					cardviewInformacionJugador.setVisibility(View.VISIBLE);
					bloqueInfoJugador.setVisibility(View.VISIBLE);
					bloqueInformacion.setVisibility(View.VISIBLE);
					informacion.setText(jugador.getInformation());
				}

				if (Utiles.isNotEmpty(jugador.getLicense())){
					cardviewInformacionJugador.setVisibility(View.VISIBLE);
					bloqueInfoJugador.setVisibility(View.VISIBLE);
					bloqueLicencia.setVisibility(View.VISIBLE);
					licencia.setText(jugador.getLicense());
				}

				if (Utiles.isNotEmpty(jugador.getObservations())){
					cardviewInformacionJugador.setVisibility(View.VISIBLE);
					bloqueInfoJugador.setVisibility(View.VISIBLE);
					bloqueObservaciones.setVisibility(View.VISIBLE);
					observaciones.setText(jugador.getObservations());
				}

				// The statistics block is shown only for a non-null, non-empty incidence list, and
				// is hidden otherwise.
				if (jugador.getIncidencias() != null && jugador.getIncidencias().size() > 0){

					bloqueEstadisticas.setVisibility(View.VISIBLE);

					EstadisticasAdapter listadoAdapter = new EstadisticasAdapter(actividad, jugador.getIncidencias());
					listadoEstadisticas.setAdapter(listadoAdapter);

					// Runs after setAdapter, so Utiles.setListViewHeight sees the adapter's rows.
					Utiles.setListViewHeight(listadoEstadisticas);

				}else{
					bloqueEstadisticas.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Runs on the UI thread before doInBackground, so the spinner is showing for the whole
		 * request.
		 */
		@Override
		protected void onPreExecute() {
			contenido.setVisibility(View.GONE);
			cargando.setVisibility(View.VISIBLE);
		}
	}
}

/*
 * Lists the user's notifications from "usuarios/notificaciones", with pull-to-refresh, a loading
 * view and an empty-state view. Tapping a notification of the two match-related types fetches that
 * match and opens PrePartidoActivity with its details. An unread notification is marked read
 * locally and reported through "usuarios/aviso_clic". When the screen was opened with a "push"
 * extra, leaving it starts Principal first.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elneto.app.adaptadores.NotificacionesAdapter;
import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.modelos.Notificacion;
import com.elneto.app.modelos.Partido;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

public class NotificacionesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Holds this activity as the Context for the inner tasks and listeners.
	 */
	private Activity actividad;
	
	/**
	 * True only when the launching intent has a "push" extra; onBackPressed uses it to decide
	 * where back leads.
	 */
	private boolean push;
	
	private SwipeRefreshLayout swipeLayout;
	private ListView listado;
	private LinearLayout cargando;
	private RelativeLayout contenedorSinNotificaciones;
	
	private FrameLayout contenido;

	private class NotificacionTask extends MyAsyncTask<String, Void, ArrayList<Notificacion>> {
    	/**
    	 * No parameters are added. A new task, and with it a new Conector, is created for each
    	 * load, including every pull-to-refresh.
    	 */
    	private final Conector conector = new Conector("usuarios/notificaciones");
        
        @Override
        protected ArrayList<Notificacion> doInBackground(String... params) {
        	
	       	 try {
	        	 // Enviamos la petición y obtenemos el listado
				 return  ServicioParser.parseNotificaciones(conector.send(AppMileyenda.API_VERSION_5));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
        }

        @Override
        protected void onPreExecute() {
        	// Also runs on pull-to-refresh, so the list is hidden behind the loading view while
        	// the swipe spinner is showing too.
        	cargando.setVisibility(View.VISIBLE);
        	contenido.setVisibility(View.GONE);
        }
        
        @Override
        protected void onPostExecute(ArrayList<Notificacion> response) {
			// The spinners stop even on failure. With a null response, the content hidden in
			// onPreExecute is shown again as it was, with the previous list.
			cargando.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			if(response != null){
				// An empty but successful result replaces the content with the empty-state
				// container. A non-empty one does the reverse and sets a new adapter over the
				// whole list.
				if(response.size() == 0){
					contenedorSinNotificaciones.setVisibility(View.VISIBLE);
					contenido.setVisibility(View.GONE);
				}else{
					contenedorSinNotificaciones.setVisibility(View.GONE);
					contenido.setVisibility(View.VISIBLE);

					NotificacionesAdapter adapter = new NotificacionesAdapter(actividad, response);
					listado.setAdapter(adapter);
				}
            }else{
				contenido.setVisibility(View.VISIBLE);
			}
		}
    }
	
	/**
	 * Reports a tap on an unread notification whose id is the first parameter. Neither callback
	 * uses the parsed response, so the local read mark stays whatever the outcome.
	 */
	private class NotificacionClicada extends MyAsyncTask<String, Void, Modelo> {
    	private final Conector conector = new Conector("usuarios/aviso_clic");

        @Override
        protected Modelo doInBackground(String... params) {
        	try{
        		// Añadimos los parámetros
			 	conector.addParam("aviso_id", params[0]);
			 	
			 	return  ServicioParser.parseModeloValido(conector.send(AppMileyenda.API_VERSION_5));
        	} catch (Exception e) {
				e.printStackTrace();
				return null;
			} 
        }

        @Override
        protected void onPreExecute() {

        }
        
        @Override
        protected void onPostExecute(Modelo response) {
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificaciones);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Poner título
        getSupportActionBar().setTitle(getResources().getString(R.string.notificaciones));
			
	    actividad = this;
	    
	    // Obtenemos de los extras si hay parametros pasados
		try {
			if(!Log.debug) {
				// Get a Tracker
				((AppMileyenda) getApplication()).getTracker(AppMileyenda.TrackerName.APP_TRACKER);
			}
			// With no extras, getExtras returns null and the call below throws; the catch absorbs
			// it and push stays false.
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey("push")) {
		    	push = true;
		    }
		}catch(Exception e){
			// No venía como push
		}
   		
   		
	    cargando = (LinearLayout) findViewById(R.id.cargando);
	    contenido = (FrameLayout) findViewById(R.id.contenido);
	    contenedorSinNotificaciones = (RelativeLayout) findViewById(R.id.contenedor_sinnotificaciones);
	    
	    
	    // Swipe del top
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setProgressBackgroundColor(R.color.grisNevada);
		// This activity receives the pull gesture through onRefresh.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.blanco,
	    		R.color.blanco, R.color.blanco, R.color.blanco);
		
		// Listado de notificaciones
	    listado = (ListView) findViewById(R.id.listado_notificaciones);
	    listado.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is allowed only when the list sits at its very top. An empty
				// list gives 0 and keeps it enabled. A first row scrolled up by 10 pixels has a
				// top of -10, which disables the swipe, so scrolling back up inside the list is
				// not taken as a refresh.
				int topRowVerticalPosition = (listado == null || listado.getChildCount() == 0) ? 0 : listado.getChildAt(0).getTop();
		        swipeLayout.setEnabled(topRowVerticalPosition >= 0);
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
		});
	    listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Null items are skipped by the check below.
				Notificacion notificacion = (Notificacion) listado.getAdapter().getItem(position);
				
				if(notificacion != null){
					
					// Para estos tipos de notificación vamos al pre-partido
					int tipo = notificacion.getType();
					// For these two types the notification's action id is sent as the "juego_id"
					// of PartidoTask's request, which opens that match's screen.
					if(tipo == Notificacion.TIPO_NUEVO_ARBITRO_PARTIDO || tipo == Notificacion.TIPO_AVISO_MODIFICACION_PARTIDO){
						new PartidoTask().execute(notificacion.getActionId()+"");
					}
					
					// Si no estaba leída se envía el click al servicio
					if(!Utiles.isNotEmpty(notificacion.getClickDate())){
						// Cambiamos el estado del modelo a leído
						notificacion.setClickDate("clic");
						
						// Enviamos el click al servicio
						new NotificacionClicada().execute(notificacion.getId()+"");
						
	    			}
				}
				
			}
	    	
	    });
	    
	    
	    // Visible before the first load, though NotificacionTask's onPreExecute hides it again
	    // straight away.
	    contenido.setVisibility(View.VISIBLE);
	    
	    // Obtenemos el listado de notificaciones
	 	new NotificacionTask().execute();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // This ID represents the Home or Up button
	        	onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	

	
	@Override
	public void onBackPressed(){
		// Si viene de una notificación push vamos a la ventana principal
		if(push){
			// From a push, back opens Principal and then this screen finishes; otherwise it only
			// finishes. super.onBackPressed is not called.
			Intent intent = new Intent(actividad, Principal.class);
			startActivity(intent);
		}
		
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(!Log.debug){
			// Reclamos los eventos de Estadisticas
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(!Log.debug){
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
	
	

	/**
	 * Each pull starts a new load; NotificacionTask.onPostExecute stops the spinner.
	 */
	@Override
	public void onRefresh() {
		// Obtenemos el nuevo listado de notificaciones
		new NotificacionTask().execute();
	}

	/**
	 * Extends the platform AsyncTask directly, unlike the other tasks. It fetches pending-match
	 * data for one "juego_id" and opens PrePartidoActivity for it.
	 */
	private class PartidoTask extends AsyncTask<String, Void, Partido[]> {
    	private final Conector conector = new Conector("arbitros/partidos_pendientes");
    	
    	Dialog dialogo;

        @Override
        protected Partido[] doInBackground(String... params) {
        	try {
        		// Añadimos los parámetros
        		conector.addParam("juego_id", params[0]);
        		
        		// Enviamos la petición
        		return  ServicioParser.parsePartidosPendientes(conector.send(AppMileyenda.API_VERSION_5));
        	}catch(Exception e){
        		// Error al conectar
        		e.printStackTrace();
				return null;
        	}
        	
        }

        @Override
        protected void onPreExecute() {
        	dialogo = DialogUtils.showLoading(actividad);
            // The dialog cannot be dismissed by the user, so it stays until onPostExecute cancels
            // it.
            dialogo.setCancelable(false);
        }
        
        @Override
        protected void onPostExecute(Partido[] response) {
			dialogo.cancel();
			// Nothing opens on failure or on an empty array; when several matches come back, only
			// the first is used.
			if(response != null && response.length > 0){
				Partido partido = response[0]; 

				Intent intent = new Intent(actividad, PrePartidoActivity.class);

				//Preparamos los parametros a pasar a la siguiente actividad
				Bundle b = new Bundle();

				// Obtenemos los datos del partido
				b.putInt("partido_id", partido.getId());
				b.putString("torneo_id", partido.getIdTorneo());
				b.putString("partido_fecha", partido.getFecha());
				b.putString("partido_hora", partido.getHora());
				b.putString("partido_lugar", partido.getLugar());
				b.putString("partido_latitud", partido.getLatitud());
				b.putString("partido_longitud", partido.getLongitud());
				b.putString("partido_jornada", partido.getTorneoJornada());
				b.putInt("tipo_competicion", partido.getTipoCompeticion());
				
				// Each flag is written explicitly as true or false, so PrePartidoActivity always
				// finds the key.
				if(partido.isAplazado()){
					b.putBoolean("aplazado", true);
				}else{
					b.putBoolean("aplazado", false);
				}
				
				// Permisos para importar el partido o no
				if(partido.getPermisos().optBoolean("importar")){
					b.putBoolean("puede_importar", true);
				}else{
					b.putBoolean("puede_importar", false);
				}
				
				// Permisos para aplazar el partido o no
				if(partido.getPermisos().optBoolean("aplazar")){
					b.putBoolean("puede_aplazar", true);
				}else{
					b.putBoolean("puede_aplazar", false);
				}
				
				// Si tiene permisos para finalizar el partido
				if(partido.getPermisos().optBoolean("finalizar")){
					b.putBoolean("puede_finalizar", true);
				}else{
					b.putBoolean("puede_finalizar", false);
				}
				
				//Mandamos al usuario al partido pendiente
				intent.putExtras(b);
				startActivity(intent);
				
            }
		}
    }
}

/*
 * Shows the minute-by-minute entries of one match as a list grouped under section headers. The
 * match is identified by the "partido_id" extra. onCreate fills the two team names from match data
 * cached in AppMileyenda; when none is cached it fetches and caches it with DatosMinutoTask. It
 * always starts MinutoMinutoTask to load the entries. Tapping an entry shows its description, and
 * a long press asks for confirmation and then runs EliminarMinutoTask, which on success sets the
 * result code and reloads the list; leaving through back or Up drops the cached match data for
 * this match.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elneto.app.adaptadores.MinutoAdapter;
import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.modelos.Minutoaminuto;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import org.json.JSONObject;

public class MinutoActivity extends AppCompatActivity {
	
	/**
	 * Result code returned to the calling activity when an entry is deleted or when cached match
	 * data was found on opening.
	 */
	public static final int MINUTO_ACTUALIZADOS_RESULT = 205;
	
	/**
	 * Holds this activity so the listeners and inner tasks can use it as their Context.
	 */
	private Activity actividad;
	
	private LinearLayout cargando;
	private TextView tvEquipo1, tvEquipo2;
	private ListView listado;
	
	private FloatingActionButton btAnadir;
	
	/**
	 * Stays 0 when the intent has no "partido_id" extra; every request and cache lookup below uses
	 * this value.
	 */
	private int idPartido;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minuto);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Poner título
        getSupportActionBar().setTitle(getResources().getString(R.string.minuto_minuto));
			
	    actividad = this;


		// Tracking runs only when Log.debug is false, the same check used in onStart and onStop.
		if(!Log.debug){
	    	// Obtain the shared Tracker instance.
			AppMileyenda application = (AppMileyenda) getApplication();
			application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

		
		// Obtenemos de los extras si hay parametros pasados
		Bundle extras = getIntent().getExtras(); 
		if(extras != null){
			if (extras.containsKey("partido_id")){
				idPartido = extras.getInt("partido_id");
			}
		}
		
		
	    // Cargando
	    cargando = (LinearLayout) findViewById(R.id.cargando);
	    
	    // Nombre de los equipos que juegan		
	    tvEquipo1 = (TextView) findViewById(R.id.tv_equipo1);
		tvEquipo2 = (TextView) findViewById(R.id.tv_equipo2);
	    
		
		btAnadir = (FloatingActionButton) findViewById(R.id.btAnadir);
		btAnadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// The add button opens EquiposMinutoActivity with the same match id and asks for
            	// no result, so this activity does not reload its list when that screen returns.
            	Intent intent = new Intent(actividad, EquiposMinutoActivity.class);
    		    
            	Bundle b = new Bundle();
    			 b.putInt("partido_id", idPartido);
					
				//Añadimos esa información al intent
				intent.putExtras(b);
    		    startActivity(intent);
        		
            }

        });
		
		// Listado de minutos
	    listado = (ListView) findViewById(R.id.listado);
	    listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				
				// Si se pulsa sobre un minuto (no es cabecera)
				if(listado.getAdapter().getItemViewType(position) != MinutoAdapter.TYPE_SEPARATOR){
					// Separator rows are not Minutoaminuto items, so the view-type check above
					// must come before this cast.
					Minutoaminuto minuto = (Minutoaminuto) listado.getAdapter().getItem(position);
					// Solo se muestra la descripción si la hay
					if(Utiles.isNotEmpty(minuto.getDescription())){
						showDescription(minuto.getDescription());
					}
				}		
			}
			
		});
		listado.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				// Si se pulsa sobre un minuto (no es cabecera)
				if(listado.getAdapter().getItemViewType(position) != MinutoAdapter.TYPE_SEPARATOR){
					// Only real entries reach the delete confirmation.
					Minutoaminuto minuto = (Minutoaminuto) listado.getAdapter().getItem(position);
					confirmDeleteMinuto(minuto.getId());
				}else{
					// Returning false leaves a long press on a header unconsumed; returning true
					// on entries keeps the press from also firing the normal tap handler.
					return false;
				}	
				
				return true;				
			}
		});


		// When match data for this id is already cached, the team names are filled at once and no
		// DatosMinutoTask request is made.
		JSONObject datosPartido = AppMileyenda.getInstance().getDatosPrepartido(idPartido);

	    if(datosPartido == null){
	    	//Obtenemos la información del partido
			new DatosMinutoTask().execute();
		}else{

			JSONObject equipo1 = datosPartido.optJSONObject("equipo_1");
			if(equipo1 != null){
				tvEquipo1.setText(equipo1.optString("equipo_nombre"));
			}
			JSONObject equipo2 = datosPartido.optJSONObject("equipo_2");
			if(equipo2 != null) {
				tvEquipo2.setText(equipo2.optString("equipo_nombre"));
			}
			// With cached data the activity reports MINUTO_ACTUALIZADOS_RESULT right away, before
			// any entry has changed.
			setResult(MINUTO_ACTUALIZADOS_RESULT);
		}
		
        // Obtenemos los datos del acta
 		new MinutoMinutoTask().execute();
	}


	@Override
	public void onBackPressed(){
		// Removing the cache entry makes the next opening of this screen for the same match fetch
		// the match data again; the Up button also reaches this through onOptionsItemSelected.
		AppMileyenda.getInstance().removeDatosPrepartido(idPartido);
		super.onBackPressed();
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
	
	private class DatosMinutoTask extends MyAsyncTask<String, Void, Modelo> {
    	/**
    	 * Each task instance owns its Conector, so a new task is built for every request instead
    	 * of reusing one.
    	 */
    	private final Conector conector = new Conector("juegos/datos_minuto_minuto");
    	
    	Dialog dialogo;

        @Override
        protected Modelo doInBackground(String... params) {
        	// Any failure in sending or parsing becomes a null result, and onPostExecute then
        	// leaves the team names untouched.
        	try {
        		// Añadimos los parámetros
        		conector.addParam("juego_id", idPartido);
        		
        		// Enviamos la petición
        		return ServicioParser.parseModelo(conector.send(AppMileyenda.API_VERSION_5));
        	}catch(Exception e){
        		// Error al conectar
        		e.printStackTrace();
				return null;
        	}
        }

        @Override
        protected void onPreExecute() {
        	dialogo = DialogUtils.showLoading(actividad);
            // The user cannot dismiss the loading dialog, so it stays until onPostExecute cancels
            // it, whatever the outcome.
            dialogo.setCancelable(false);
        }
        
        @Override
        protected void onPostExecute(Modelo response) {
			dialogo.cancel();
			if(response != null){

            	// Only the "minuto_a_minuto" object of the response is cached. The names are then
            	// read back from the cache, so this path and the cached path in onCreate read the
            	// same "equipo_1" and "equipo_2" fields.
            	AppMileyenda.getInstance().setDatosPrepartido(idPartido, response.getContent().optJSONObject("minuto_a_minuto"));
				JSONObject datosPartido = AppMileyenda.getInstance().getDatosPrepartido(idPartido);

				if(datosPartido != null){
					JSONObject equipo1 = datosPartido.optJSONObject("equipo_1");
					if(equipo1 != null){
						tvEquipo1.setText(equipo1.optString("equipo_nombre"));
					}
					JSONObject equipo2 = datosPartido.optJSONObject("equipo_2");
					if(equipo2 != null) {
						tvEquipo2.setText(equipo2.optString("equipo_nombre"));
					}
				}
            }
		}
    }
    
	private class MinutoMinutoTask extends MyAsyncTask<String, Void, ArrayList<Minutoaminuto>> {
    	private final Conector conector = new Conector("juegos/minuto_minuto");

        @Override
        protected ArrayList<Minutoaminuto> doInBackground(String... params) {
        	 try {
            	 // Añadimos los parámetros
        		 conector.addParam("juego_id", idPartido);
            	 
            	 // Enviamos la petición y obtenemos el listado
     			 return ServicioParser.parseMinutoAMinuto(conector.send(AppMileyenda.API_VERSION_5));
     		} catch (Exception e) {
     			e.printStackTrace();
     			return null;
     		} 
        }

        @Override
        protected void onPreExecute() {
        	// The list and the spinner swap places for the whole request, and onPostExecute swaps
        	// them back even when the request failed.
        	listado.setVisibility(View.GONE);
        	cargando.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected void onPostExecute(ArrayList<Minutoaminuto> response) {
			cargando.setVisibility(View.GONE);
        	listado.setVisibility(View.VISIBLE);
			// On a null result the list reappears with whatever adapter it already had.
			if(response != null){
				MinutoAdapter adapter = new MinutoAdapter(actividad);
				// Starts at 0, so the first entry gets a header unless its result order is also 0.
				// For example, orders 1, 1, 2 give header, entry, entry, header, entry, and each
				// header takes the result name of the entry that opens its group. An order that
				// reappears after a different one gets a second header.
				int resultadoOrder = 0;
				
				for(Minutoaminuto minuto : response){
					// Añadimos la cabecera de la sección
					if(resultadoOrder != minuto.getResultOrder()){
						adapter.addSectionHeader(minuto.getResultName());
					}
					adapter.addItem(minuto);
					resultadoOrder = minuto.getResultOrder();
				}
				
				// Two blank separator rows close a non-empty list; because they are separators,
				// the tap and long-press handlers ignore them.
				if(adapter.getCount() > 0) {
					adapter.addSectionHeader("");
					adapter.addSectionHeader("");
				}
				
				listado.setAdapter(adapter);
            }
		}
    }
	
	private class EliminarMinutoTask extends MyAsyncTask<String, Void, Modelo> {
    	private final Conector conector = new Conector("juegos/borrar_minuto_minuto");
    	
    	Dialog dialogo;
    	int idMinuto;
    	
    	/**
    	 * The id captured here is sent as "minutoaminuto_id" when the task runs.
    	 */
    	public EliminarMinutoTask(int minutoId){
    		idMinuto = minutoId;
    	}
    	

        @Override
        protected Modelo doInBackground(String... params) {
        	try {
        		// Añadimos los parámetros
        		conector.addParam("minutoaminuto_id", idMinuto);
        		
        		// Enviamos la petición
        		return ServicioParser.parseModeloValido(conector.send(AppMileyenda.API_VERSION_5));
        	}catch(Exception e){
        		// Error al conectar
        		e.printStackTrace();
				return null;
        	}
        }

        @Override
        protected void onPreExecute() {
        	dialogo = DialogUtils.showLoading(actividad);
            dialogo.setCancelable(false);
        }
        
        @Override
        protected void onPostExecute(Modelo response) {
			dialogo.cancel();
			// Only a non-null response from parseModeloValido counts as a deletion. The caller is
			// told through the result code, and a fresh MinutoMinutoTask reloads the whole list
			// from the server instead of removing the row locally.
			if(response != null){
               setResult(MINUTO_ACTUALIZADOS_RESULT);
               new MinutoMinutoTask().execute();
            }
		}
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
	 * Shows the text in a cancelable popup with no title whose accept button only closes it; the
	 * tap handler skips empty descriptions before calling this.
	 */
	public void showDescription(String description){
		final Dialog pregunta = new Dialog(this);
		pregunta.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pregunta.setContentView(R.layout.popup_descripcion_minuto);
		pregunta.setCancelable(true);
		
		// Título del Popup
		TextView titulo = (TextView) pregunta.findViewById(R.id.titulo_popup);
		titulo.setText(getString(R.string.descripcion));
		
		// Mensaje de la descripción
		TextView mensaje = (TextView) pregunta.findViewById(R.id.mensaje_popup);
		mensaje.setText(description);
			
		// Pulsa en Aceptar
		FrameLayout aceptar = (FrameLayout) pregunta.findViewById(R.id.si);
		aceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pregunta.dismiss();
				
			}
		});
		
		pregunta.show();
	}


	// Confirmar eliminación de un minuto a minuto
	public void confirmDeleteMinuto(int idMinuto){
		// Creamos el popup de pregunta
		final Dialog pregunta = new Dialog(this);
		pregunta.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pregunta.setContentView(R.layout.popup_pregunta);
		pregunta.setCancelable(true);
		
		// Título del Popup
		TextView titulo = (TextView) pregunta.findViewById(R.id.titulo_popup);
		titulo.setText(getString(R.string.pregunta_eliminar));
		
		// Mensaje del Popup
		TextView mensaje = (TextView) pregunta.findViewById(R.id.mensaje_popup);
		// This confirmation shows only the title, so the message row of the shared popup layout is
		// hidden.
		mensaje.setVisibility(View.GONE);
		
		// Pulsa en NO o cancelar
		FrameLayout no = (FrameLayout) pregunta.findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pregunta.dismiss();				
			}
		});
		
		// Pulsa en SÍ
		FrameLayout si = (FrameLayout) pregunta.findViewById(R.id.si);
		// Yes starts the deletion and closes the popup at once; the task's own loading dialog then
		// covers the request.
		si.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Eliminar el minuto
				new EliminarMinutoTask(idMinuto).execute();
				pregunta.dismiss();	
			}
		});
		
		pregunta.show();
	}
}

/*
 * Turns raw server replies into the app's model objects. Each method takes the response text, and
 * parseModelo first reads the common envelope: code, op, message and an optional content object.
 * On a session-invalid or error code it also acts on the shared AppMileyenda state and the UI.
 * parseModeloValido narrows that to envelopes whose Modelo reports success, and most other methods
 * build on it: they read one named field from the content and map each JSON entry to a Jugador,
 * Partido, Notificacion, Mensaje, Minutoaminuto or timeline card. parseSesion uses parseModelo
 * directly and stores its result as the app's current session.
 */
package com.elneto.app.parsers;

import android.content.Intent;
import android.widget.Toast;

import com.elneto.app.AppMileyenda;
import com.elneto.app.Login;
import com.elneto.app.modelos.FactoriaTarjetatimeline;
import com.elneto.app.modelos.Incidencia;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.modelos.Mensaje;
import com.elneto.app.modelos.Minutoaminuto;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.modelos.Notificacion;
import com.elneto.app.modelos.Partido;
import com.elneto.app.modelos.Sesion;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioParser {
	
	/**
	 * Returns null only for null or empty input. A non-OK envelope still yields a Modelo, so
	 * callers must check its code themselves or go through parseModeloValido.
	 */
	public static Modelo parseModelo(String responseData) {
		
		Modelo modelo = null;
		
		// Logged before the null and empty checks, so even an absent reply leaves a log entry.
		Log.e("ServicioParser", "getModelo", responseData);

		if (responseData == null)
			return modelo;
		
		if (responseData.length() == 0)
			return modelo;
		
		try {
			final JSONObject toParse = new JSONObject(responseData);

			modelo = new Modelo();
			modelo.setCode(toParse.getInt("code"));
			modelo.setOperation(toParse.getInt("op"));
			modelo.setMessage(toParse.getString("message"));
			
			// A null or empty content leaves the Modelo without content. Otherwise the content is
			// read as a string and parsed again as a JSON object, and a bad value there lands in
			// the JSONException handler below.
			if (toParse.isNull("content") || toParse.getString("content").length() <= 0)
				modelo.setContent(null);
			else
				modelo.setContent(new JSONObject(toParse.getString("content")));
			
			// código 99: se borra la sesión y se vuelve al login
			if (modelo.getCode() == Modelo.CODIGO_SESION_NO_VALIDA) {
				// Session and cookie are cleared before Login starts, so the new screen does not
				// find the old credentials.
				AppMileyenda.getInstance().setSesion(null);
				AppMileyenda.getInstance().setCookie(null);
				
				Intent toLoginActivity = new Intent(AppMileyenda.getInstance().getApplicationContext(), Login.class);
				// NEW_TASK is needed because the activity is started from the application context
				// rather than from an activity. CLEAR_TASK drops the existing back stack, so Back
				// cannot return to screens that needed the session.
				toLoginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
				AppMileyenda.getInstance().getApplicationContext().startActivity(toLoginActivity);
				
			} else if (modelo.getCode() != Modelo.CODIGO_OK) {
			
				// For any other non-OK code the server message is shown to the user; an empty
				// message shows nothing.
				final String msj = modelo.getMessage();
				
				// The Toast is posted through runOnUiThread on the main activity because it must
				// be shown on the UI thread.
				if (Utiles.isNotEmpty(msj))
					AppMileyenda.getInstance().getActivityPrincipal().runOnUiThread(new Runnable() {
		
						public void run() { Toast.makeText(AppMileyenda.getInstance().getActivityPrincipal(), msj, Toast.LENGTH_SHORT).show(); }
		
					});
			
			}
			
		} catch(JSONException ex) { Log.exception("getModelo", "Ex: " + ex.toString()); }
		
		// If a field is missing after the Modelo was created, for example no "message", the partly
		// filled Modelo is still returned rather than null.
		return modelo;
	}
	
	/**
	 * Returns null both for an unreadable reply and for a readable one that is not a success, so
	 * callers cannot tell these cases apart.
	 */
	public static Modelo parseModeloValido(String responseData) {
		
		Modelo modelo = parseModelo(responseData);
		
		if (modelo == null || !modelo.isSuccess())
			return null;
		
		return modelo;
	}
	
	/**
	 * Builds two team rosters with each player's per-match incidents from the "estadisticas" JSON
	 * held in the content.
	 */
	public static ArrayList parseEstadisticasJuego(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;

		// The result is positional: index 0 and 1 are the team names, 2 and 3 the Jugador lists, 4
		// and 5 the team ids as Integer. Callers read it by index, so the order of the adds below
		// must not change.
		ArrayList data = new ArrayList();
		String equipo1 = "";
		String equipo2 = "";
		ArrayList jugadores1 = new ArrayList();
        ArrayList jugadores2 = new ArrayList();
        ArrayList incidenciasNombre = new ArrayList();
        ArrayList incidenciasId = new ArrayList();
		
		int idEquipo1 = 0;
		int idEquipo2 = 0;
		
		try {
			
			if (modelo.getContent() != null) {
			
				Object objTemp;
				
				String estadisticas = modelo.getString("estadisticas");
				
				JSONObject json = new JSONObject(estadisticas);
				
				// obtenemos los nombres de las incidencias
				JSONArray arraystats = json.getJSONArray("incidencias_nombre");
				
				if(arraystats!=null){
					for(int j=0; j<arraystats.length();j++){
						objTemp = arraystats.get(j);
						// Entries are cast straight to String, so the server must send names as
						// JSON strings.
						incidenciasNombre.add((String)objTemp);
					}
				}
				
				// obtenemos los id de las incidencias
				arraystats = json.getJSONArray("incidencias_id");
				
				if(arraystats!=null){
					for(int j=0; j<arraystats.length();j++){
						objTemp = arraystats.get(j);
						// Entries are cast to Integer, so ids must be JSON integers that fit in an
						// int.
						incidenciasId.add((Integer)objTemp);
					}
				}
				
				JSONObject equipo1Json = json.getJSONObject("equipo_1");
				equipo1 = equipo1Json.getString("equipo_nombre");
				
				// The team id arrives as a string and is parsed only when non-empty. An empty
				// value keeps id 0, and "12" becomes 12.
				if (Utiles.isNotEmpty(equipo1Json.getString("equipo_id")))
					idEquipo1 = Integer.parseInt(equipo1Json.getString("equipo_id"));
				
				JSONArray jugadoresArray = equipo1Json.getJSONArray("jugadores");
				
				if(jugadoresArray!=null){
					JSONObject jugadorJson;
					for(int j=0; j<jugadoresArray.length();j++){
						jugadorJson=jugadoresArray.getJSONObject(j);
						Jugador jugador = new Jugador();
						jugador.setId(jugadorJson.getInt("jugador_id"));
						jugador.setDorsal(jugadorJson.getString("dorsal"));
						jugador.setTeamId(idEquipo1);
						jugador.setName(jugadorJson.getString("jugador_nombre"));
						jugador.setAvatar(jugadorJson.getString("avatar"));
						// A player counts as state 1 unless a non-null "asistencia" overrides it.
						// "juega" and "asistencia_tipo" are set only when present and non-null.
						jugador.setState(1);
						jugador.setSuspended(jugadorJson.getInt("sancionado"));
						
						if (jugadorJson.has("asistencia") && !jugadorJson.isNull("asistencia"))
							jugador.setState(jugadorJson.getInt("asistencia"));
						
						if (jugadorJson.has("juega") && !jugadorJson.isNull("juega"))
							jugador.setPlaying(jugadorJson.getInt("juega"));
						
						if (jugadorJson.has("asistencia_tipo") && !jugadorJson.isNull("asistencia_tipo"))
							jugador.setAttendanceType(jugadorJson.getInt("asistencia_tipo"));
						
						ArrayList incidencias = new ArrayList();
						JSONArray tipoIncidenciaArray = jugadorJson.getJSONArray("incidencias");
					
						if(tipoIncidenciaArray!=null){
							String valorIncidencia;
							for(int k=0; k<tipoIncidenciaArray.length();k++){
								// Incident values must be JSON strings, since the element is cast
								// to String.
								valorIncidencia=(String) tipoIncidenciaArray.get(k);
								
								Incidencia inc = new Incidencia();
								// Position k pairs the value with the shared id and name. With ids
								// [3,7], names ["Goles","Tarjetas"] and player values ["2","0"],
								// the result is (3,"Goles","2") and (7,"Tarjetas","0"). A player
								// array longer than the shared lists makes get(k) fail.
								inc.setId((Integer)incidenciasId.get(k));
			            		inc.setName((String)incidenciasNombre.get(k));
			            		inc.setValue(valorIncidencia);
			            		incidencias.add(inc);
							}
						}
						
						jugador.setIncidencias(incidencias);
						jugadores1.add(jugador);
					}	
				}
				
				// equipo 2
				JSONObject equipo2Json = json.getJSONObject("equipo_2");
				// The second team is built exactly like the first, but its players get idEquipo2
				// as their team id.
				equipo2 = equipo2Json.getString("equipo_nombre");
				
				if (Utiles.isNotEmpty(equipo2Json.getString("equipo_id")))
					idEquipo2 = Integer.parseInt(equipo2Json.getString("equipo_id"));
				
				jugadoresArray = equipo2Json.getJSONArray("jugadores");
				
				if(jugadoresArray!=null){
					JSONObject jugadorJson;
					for(int j=0; j<jugadoresArray.length();j++){
						jugadorJson=jugadoresArray.getJSONObject(j);
						Jugador jugador = new Jugador();
						jugador.setId(jugadorJson.getInt("jugador_id"));
						jugador.setDorsal(jugadorJson.getString("dorsal"));
						jugador.setTeamId(idEquipo2);
						jugador.setName(jugadorJson.getString("jugador_nombre"));
						jugador.setAvatar(jugadorJson.getString("avatar"));
						jugador.setState(1);
						jugador.setSuspended(jugadorJson.getInt("sancionado"));
						
						if (jugadorJson.has("asistencia") && !jugadorJson.isNull("asistencia"))
							jugador.setState(jugadorJson.getInt("asistencia"));
						
						if (jugadorJson.has("juega") && !jugadorJson.isNull("juega"))
							jugador.setPlaying(jugadorJson.getInt("juega"));
						
						if (jugadorJson.has("asistencia_tipo") && !jugadorJson.isNull("asistencia_tipo"))
							jugador.setAttendanceType(jugadorJson.getInt("asistencia_tipo"));
						
						ArrayList incidencias = new ArrayList();
						JSONArray tipoIncidenciaArray = jugadorJson.getJSONArray("incidencias");
					
						if(tipoIncidenciaArray!=null){
							String valorIncidencia;
							for(int k=0; k<tipoIncidenciaArray.length();k++){
								valorIncidencia=(String) tipoIncidenciaArray.get(k);
								
								Incidencia inc = new Incidencia();
								inc.setId((Integer)incidenciasId.get(k));
			            		inc.setName((String)incidenciasNombre.get(k));
			            		inc.setValue(valorIncidencia);
			            		incidencias.add(inc);
							}
						}
						
						jugador.setIncidencias(incidencias);
						jugadores2.add(jugador);
					}	
				}
			}
			
			// With no content these adds still run, giving empty names, empty lists and ids 0.
			data.add(equipo1);
			data.add(equipo2);
			data.add(jugadores1);
			data.add(jugadores2);
			data.add(idEquipo1);
			data.add(idEquipo2);

		} catch (JSONException e) {
			Log.error("parseaEstadisticasJuego" + e.toString());
			// Unlike the list parsers below, a JSON error here returns null instead of a partly
			// filled result.
			return null;
		}
		
		return data;
	}
	
	/**
	 * Builds the match from "juego" and attaches the players of both teams from the "equipo1" and
	 * "equipo2" arrays.
	 */
	public static Partido parseJuego(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;
		
		Partido partido = null;
		
		try {
			
			String juego = modelo.getString("juego");
			JSONObject json = new JSONObject(juego);
			partido = new Partido(json);
			
			String jugadores = modelo.getString("equipo1");
			JSONArray arrayJson = new JSONArray(jugadores);
			ArrayList jugadoresArray = new ArrayList();
			
			for(int i=0; i<arrayJson.length();i++) {
				JSONObject jugadorJson = arrayJson.getJSONObject(i);
				Jugador jugador = new Jugador(jugadorJson);
				jugadoresArray.add(jugador);
			}
			
			partido.setJugadores1(jugadoresArray);
			
			jugadores = modelo.getString("equipo2");
			arrayJson = new JSONArray(jugadores);
			jugadoresArray = new ArrayList();
			
			for(int i=0; i<arrayJson.length();i++) {
				JSONObject jugadorJson = arrayJson.getJSONObject(i);
				Jugador jugador = new Jugador(jugadorJson);
				jugadoresArray.add(jugador);
			}
			
			partido.setJugadores2(jugadoresArray);
			
		} catch (JSONException e) { Log.exception("parseaJuego", e.toString()); }
		
		// If a player array fails to parse, the Partido already built is still returned, with some
		// rosters left unset.
		return partido;
	}
	
	public static Jugador parseJugador(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;
		
		Jugador jugador = null;
		
		try {
			
			String datosJugador = modelo.getString("jugador");
			JSONObject json = new JSONObject(datosJugador);
			jugador = new Jugador(json);
			
		} catch (JSONException e) { Log.exception("parseaJugador", e.toString()); }
		
		return jugador;
	}

	/**
	 * Returns null when the reply is not a success. An absent content gives an empty list.
	 */
	public static ArrayList parseJugadores(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;
		
		ArrayList data = new ArrayList();
		
		try {

			if (modelo.getContent() != null) {
				
				String jugadores = modelo.getString("jugadores");
				JSONArray arrayJson = new JSONArray(jugadores);
				
				for(int i=0; i<arrayJson.length();i++) {
					JSONObject jugadorJson = arrayJson.getJSONObject(i);
					Jugador jugador = new Jugador(jugadorJson);
					data.add(jugador);
				}
			}

		} catch (JSONException e) {
			Log.error("parseaJugadores" + e.toString());
		}

		// After a JSON error the list keeps the players parsed before the failure.
		return data;
	}
	
	/**
	 * Maps each "minuto_minuto" entry to a Minutoaminuto in server order; its null, empty and
	 * partial-result cases match parseJugadores.
	 */
	public static ArrayList parseMinutoAMinuto(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;
		
		ArrayList data = new ArrayList();

		try {
			
			if (modelo.getContent() != null) {

				String minuto = modelo.getString("minuto_minuto");
				JSONArray arrayJson = new JSONArray(minuto);
				
				for(int i=0; i<arrayJson.length();i++) {
					JSONObject minutoJson = arrayJson.getJSONObject(i);
					Minutoaminuto item = new Minutoaminuto(minutoJson);
					data.add(item);
				}
			}
			
		} catch (JSONException e) {
			Log.error("parseaMinuto" + e.toString());
		}
		
		return data;
	}
	
	/**
	 * Maps each "notificaciones" entry to a Notificacion in server order, with the same null,
	 * empty and partial-result cases.
	 */
	public static ArrayList parseNotificaciones(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;
		
		ArrayList data = new ArrayList();
		
		try {
			
			if (modelo.getContent() != null) {

				String notificaciones = modelo.getString("notificaciones");
				JSONArray arrayJson = new JSONArray(notificaciones);
			
				for(int i=0; i<arrayJson.length();i++) {
					JSONObject notificacionJson = arrayJson.getJSONObject(i);
					Notificacion notificacion = new Notificacion(notificacionJson);
					data.add(notificacion);
				}
			}

		} catch (JSONException e) {
			Log.error("parseaNotificaciones" + e.toString());
		}
	
		return data;
	}
	
	/**
	 * Observations are read into Mensaje objects, one for each entry of "observaciones".
	 */
	public static ArrayList parseObservaciones(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;

		ArrayList data = new ArrayList();
		
		try {
			
			if (modelo.getContent() != null) {

				String observaciones = modelo.getString("observaciones");
				JSONArray arrayJson = new JSONArray(observaciones);
			
				for(int i=0; i<arrayJson.length();i++) {
					JSONObject observacionJson = arrayJson.getJSONObject(i);
					Mensaje mensaje = new Mensaje(observacionJson);
					data.add(mensaje);
				}
			}

		} catch (JSONException e) {
			Log.error("parseaObservaciones" + e.toString());
		}

		return data;
	}
	
	/**
	 * Like parseJuego but without the rosters: only the "juego" object becomes a Partido, and a
	 * JSON error gives null.
	 */
	public static Partido parsePartido(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;
		
		Partido partido = null;
		
		try {
			
			String juego = modelo.getString("juego");
			JSONObject json = new JSONObject(juego);
			partido = new Partido(json);
			
		} catch (JSONException e) { Log.exception("parseaPartido", e.toString()); }
		
		return partido;
	}
	
	public static Partido[] parsePartidosPendientes(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;
		
		Partido[] partidos = null;
		
		// The field is read outside the try, so only the array parsing below is guarded by the
		// JSONException handler.
		String juegos = modelo.getString("juegos");
		
		try {
			
			JSONArray jArray = new JSONArray(juegos);
			
			// The array is sized before the loop, so a failure partway through returns an array
			// whose later slots are still null. A failure while parsing the array itself leaves
			// the result null.
			partidos = new Partido[jArray.length()];
			
			for (int i = 0; i < jArray.length(); i++) {
				
				JSONObject json_juego = jArray.getJSONObject(i);
				partidos[i] = new Partido(json_juego);
			}
		
		} catch (JSONException e) { Log.exception("parseaPartidosPendientes", e.toString()); }

		return partidos;
	}
	
	public static Sesion parseSesion(String responseData) {
		
		// Uses parseModelo rather than parseModeloValido, so a non-success response still reaches
		// the Sesion constructor. An empty or unparsable reply gives no Modelo and no session.
		Modelo modelo = parseModelo(responseData);
		
		// A JSON error while building the Sesion clears the stored session and leaves the returned
		// value null.
		Sesion sesion = null;

		try {
			
			if (modelo != null)
				sesion = new Sesion(modelo);
			
		} catch (JSONException ex) {
			AppMileyenda.getInstance().setSesion(null);
			Log.exception("parseaSesion", "Ex: " + ex.toString());
		}
		
		if (modelo == null || !modelo.isSuccess())
			AppMileyenda.getInstance().setSesion(null);
		
		// Whatever the earlier branches stored, the app's session ends up equal to the value
		// returned here, null or not.
		AppMileyenda.getInstance().setSesion(sesion);
		
		return sesion;
	}

	/**
	 * Each "timeline_prepartido" entry goes through FactoriaTarjetatimeline.create, which picks
	 * the card object for that entry.
	 */
	public static ArrayList parseTarjetas(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;

		ArrayList data = new ArrayList();

		try {
			
			if (modelo.getContent() != null) {

				String timelinePrepartido = modelo.getString("timeline_prepartido");
				JSONArray arrayJson = new JSONArray(timelinePrepartido);
				
				for(int i=0; i<arrayJson.length();i++) {
					JSONObject tarjetaJson = arrayJson.getJSONObject(i);
					data.add(FactoriaTarjetatimeline.create(tarjetaJson));
				}
			}

		} catch (JSONException e) {
			Log.error("parseaTarjeta" + e.toString());
		}

		return data;
	}
	
	/**
	 * Returns the "token" field of a successful reply, or null when the reply is missing,
	 * unreadable or not a success.
	 */
	public static String parseToken(String responseData) {
		
		Modelo modelo = parseModeloValido(responseData);
		
		if (modelo == null)
			return null;

		String token = modelo.getString("token");
		
		return token;
	}
	
}

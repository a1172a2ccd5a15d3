/*
 * Holds one player's registration, attendance and status data as parsed from a JSON object, plus
 * helpers that turn the stored integer and text codes into yes/no answers. The JSON constructor
 * fills each field only when its key passes its guard, so absent data leaves ints at 0, strings at
 * null and the incident list null. Setters let other code change attendance, playing and similar
 * values after parsing.
 */
package com.elneto.app.modelos;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jugador
{

    /**
     * Attendance flag values; isAttending treats only 1 as attending, so any other stored value,
     * such as 2, counts as not attending.
     */
    public static final int ASISTENCIA_ASISTE       = 1;
    public static final int ASISTENCIA_NO_ASISTE    = 0;

    /**
     * Attendance type values; with 0 a player is neither starter nor substitute.
     */
    public static final int ASISTENCIA_TIPO_SIN_ESPECIFICAR = 0;
    public static final int ASISTENCIA_TIPO_TITULAR         = 1;
    public static final int ASISTENCIA_TIPO_SUPLENTE        = 2;

    public static final int JUEGA       = 1;
    public static final int NO_JUEGA    = 0;

    public static final int NO_SANCIONADO   = 0;
    public static final int SANCIONADO      = 1;

    /**
     * id and idJugador are separate values, read from the id and jugador_id keys and returned by
     * getId and getPlayerId respectively.
     */
    private int id;
    private int idJugador;
    private int idDeporte;
    private int idTorneo;
    private int equipoId;
    private int estado;
    private int juega;
    private int sancionado;
    private int asistencia;
    private int asistenciaTipo;
    private int tipo;

    private String avatar;
    private String categoria;
    private String dni;
    private String dorsal;
    private String equipoNombre;
    private String fechaAlta;
    private String fechaNacimiento;
    private String nombre;
    private String telefono;
    private String talla;
    private String sexo;
    private String email;
    private String informacion;
    private String licencia;
    private String nivel;
    private String observaciones;
    private String torneoNombre;
    private String usuarioNombre;
    private String tipoNombre;
    private boolean capitan;
    private String createdFrom;
    private String health;

    private ArrayList<Incidencia> incidencias;

    /**
     * Numeric ids are read as text and passed to Integer.parseInt, so a value such as "7" gives 7
     * but "7.0" throws NumberFormatException, which is unchecked and not a JSONException.
     */
    public Jugador(JSONObject obj) throws JSONException
    {

        // Keys checked with has are read whenever present, even if they hold JSON null; keys
        // checked with !isNull are skipped when missing or null.
        if(obj.has("id")) {
            this.setId(Integer.parseInt(obj.getString("id")));
        }
        if(obj.has("jugador_id")){
            this.idJugador = Integer.parseInt(obj.getString("jugador_id"));
        }
        if(obj.has("nombre")) {
            this.setName(obj.getString("nombre"));
        }
        if(obj.has("avatar")){
            this.setAvatar(obj.getString("avatar"));
        }
        if(obj.has("estado")) {
            this.setState(Integer.parseInt(obj.getString("estado")));
        }
        if(obj.has("incidencias"))
        {
            // The value is taken as text and parsed again as a JSON array, and each element
            // becomes an Incidencia; without the key the list stays null rather than empty.
            this.setIncidencias(new ArrayList());
            final JSONArray array = new JSONArray(obj.getString("incidencias"));
            for (int a=0; a<array.length(); a++)
            {
                // Each element must be a JSON object, or getJSONObject throws JSONException and
                // the whole player fails to parse.
                final Incidencia incidencia = new Incidencia(array.getJSONObject(a));
                this.incidencias.add(incidencia);
            }
        }
        if(!obj.isNull("dorsal")) {
            this.setDorsal(obj.getString("dorsal"));
        }
        if(obj.has("torneo_nombre")){
            this.torneoNombre = obj.getString("torneo_nombre");
        }
        if(!obj.isNull("equipo_nombre")){
            this.equipoNombre = obj.getString("equipo_nombre");
        }
        if(obj.has("nivel")){
            // Stored as the text of a float: 3 becomes "3.0" and 2.5 becomes "2.5".
            this.nivel = "" + (float)obj.getDouble("nivel");
        }
        if(!obj.isNull("usuario_nombre")){
            this.usuarioNombre = obj.getString("usuario_nombre");
        }
        if(!obj.isNull("deporte_id")){
            this.idDeporte = Integer.parseInt(obj.getString("deporte_id"));
        }
        if(obj.has("torneo_id")){
            this.idTorneo = Integer.parseInt(obj.getString("torneo_id"));
        }
        if(obj.has("equipo_id")) {
            this.setTeamId(Integer.parseInt(obj.getString("equipo_id")));
        }
        if(obj.has("fecha_alta")){
            this.fechaAlta = obj.getString("fecha_alta");
        }
        if(!obj.isNull("dni")){
            this.dni = obj.getString("dni");
        }
        if(obj.has("fecha_nacimiento")){
            this.fechaNacimiento = obj.getString("fecha_nacimiento");
        }
        if(obj.has("telefono")){
            this.telefono = obj.getString("telefono");
        }
        if(obj.has("sexo")){
            this.sexo = obj.getString("sexo");
        }
        if(obj.has("categoria")){
            this.categoria = obj.getString("categoria");
        }
        if(obj.has("talla")){
            this.talla = obj.getString("talla");
        }
        if(obj.has("email")){
            this.email = obj.getString("email");
        }
        if(obj.has("informacion")){
            this.informacion = obj.getString("informacion");
        }
        if(!obj.isNull("licencia")){
            this.licencia = obj.getString("licencia");
        }
        if(obj.has("observaciones")){
            this.observaciones = obj.getString("observaciones");
        }
        if(obj.has("sancionado")) {
            this.setSuspended(Integer.parseInt(obj.getString("sancionado")));
        }
        if(obj.has("asistencia")) {
            this.setAttendance(obj.getInt("asistencia"));
        }
        if(obj.has("asistencia_tipo")) {
            this.setAttendanceType(obj.getInt("asistencia_tipo"));
        }
        if(obj.has("tipo")) {
            this.tipo = obj.getInt("tipo");
        }
        if(obj.has("tipo_nombre")) {
            this.tipoNombre = obj.getString("tipo_nombre");
        }
        if(obj.has("juega")) {
            this.setPlaying(obj.getInt("juega"));
        }
        // optInt gives 0 for a missing or non-numeric value, so only a nonzero capitan, such as 1,
        // marks the captain.
        this.setCaptain(obj.optInt("capitan") != 0);
        // Both end up null when the key is missing or JSON null, otherwise the value as text.
        this.createdFrom = obj.isNull("created_from") ? null : obj.optString("created_from");
        this.health = obj.isNull("chequeo_salud") ? null : obj.optString("chequeo_salud");
    }

    public Jugador()
    {
    }

    public void setAttendance(int asistencia)
    {
        this.asistencia = asistencia;
    }

    public void setAttendanceType(int asistenciaTipo)
    {
        this.asistenciaTipo = asistenciaTipo;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public void setDorsal(String dorsal)
    {
        this.dorsal = dorsal;
    }

    public void setTeamId(int equipoId)
    {
        this.equipoId = equipoId;
    }

    public void setState(int estado)
    {
        this.estado = estado;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Stores the list passed in, not a copy, so later changes by the caller show up in this
     * player.
     */
    public void setIncidencias(ArrayList incidencias)
    {
        this.incidencias = incidencias;
    }

    public void setPlaying(int juega)
    {
        this.juega = juega;
    }

    public void setName(String nombre)
    {
        this.nombre = nombre;
    }

    public void setSuspended(int sancionado)
    {
        this.sancionado = sancionado;
    }

    public boolean isAttending()
    {
        return this.getAttendance()==ASISTENCIA_ASISTE;
    }

    public boolean isSubstitute()
    {
        return this.getAttendanceType()==ASISTENCIA_TIPO_SUPLENTE;
    }

    public boolean isStarter()
    {
        return this.getAttendanceType()==ASISTENCIA_TIPO_TITULAR;
    }

    public int getAttendance()
    {
        return asistencia;
    }

    public int getAttendanceType()
    {
        return asistenciaTipo;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public String getCategory()
    {
        return categoria;
    }

    public String getDni()
    {
        return dni;
    }

    public String getDorsal()
    {
        return dorsal;
    }

    public int getTeamId()
    {
        return this.equipoId;
    }

    public String getTeamName()
    {
        return equipoNombre;
    }

    public int getState()
    {
        return estado;
    }

    public String getBirthDate()
    {
        return fechaNacimiento;
    }

    public int getId()
    {
        return id;
    }

    public int getPlayerId()
    {
        return idJugador;
    }

    /**
     * Returns the stored list itself, or null when the JSON had no incidencias key.
     */
    public ArrayList getIncidencias()
    {
        return incidencias;
    }

    public String getInformation()
    {
        return informacion;
    }

    public int getPlaying()
    {
        return juega;
    }

    public String getLicense()
    {
        return licencia;
    }

    public String getName()
    {
        return nombre;
    }

    public String getObservations()
    {
        return observaciones;
    }

    public int getSuspended()
    {
        return sancionado;
    }

    public String getSex()
    {
        return sexo;
    }

    public String getSize()
    {
        return talla;
    }

    public String getTypeName()
    {
        return tipoNombre;
    }

    public String getTournamentName()
    {
        return torneoNombre;
    }

    public void setCaptain(boolean capitan){
        this.capitan = capitan;
    }

    public boolean isCaptain(){
        return capitan;
    }

    /**
     * True when created_from was missing, JSON null or empty text.
     */
    public boolean isCreatedFromEmpty() {
        return TextUtils.isEmpty(createdFrom);
    }

    /**
     * True for any non-empty chequeo_salud, including values other than the three checked below.
     */
    public boolean hasHealthCheck() {
        return !TextUtils.isEmpty(health);
    }

    /**
     * Case-insensitive match, so "FAILED" also counts; a null health gives false here and in the
     * two checks below.
     */
    public boolean isHealthFailed() {
        return "failed".equalsIgnoreCase(health);
    }
    public boolean isHealthPassed() {
        return "passed".equalsIgnoreCase(health);
    }
    public boolean isHealthPending() {
        return "pending".equalsIgnoreCase(health);
    }
}

/*
 * Builds a match record from one server JSON object, reading each key only when present. Absent
 * keys leave Java defaults (null, 0 or false), except for fields given explicit fallbacks. The
 * match start text is read into fechahora before the partial results are parsed, because any
 * partial lacking its own start date is given that value. After construction, setters let callers
 * replace the players, partials, scores and point values. Equality and hashing use only the
 * numeric id.
 */
package com.elneto.app.modelos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Partido {
    /**
     * Codes for estado. The constructor copies "estado" as given, so values outside these pass
     * through unchanged.
     */
    public final static int ESTADO_PENDIENTE = 0;
    public final static int ESTADO_CONFIRMANDO_RESULTADO = 1;
    public final static int ESTADO_FINALIZADO = 2;
    public final static int ESTADO_RESULTADO_PENDIENTE = 3;
    public final static int ESTADO_CANCELADO = 4;
    public final static int ESTADO_FINALIZADO_SIN_JUGAR = 5;
    public final static int EDITAR_PUNTOS_DESACTIVADO = 0;
    public final static int EDITAR_PUNTOS_ACTIVADO = 1;
    public final static int COMPETICION_PARTIDO_PERSONAS = 1;
    public final static int COMPETICION_PARTIDO_EQUIPOS = 2;
    public final static int COMPETICION_EVENTO_PERSONAS = 3;
    public final static int COMPETICION_EVENTO_EQUIPOS = 4;

    public final static int ASISTENCIA_ARBITRO_PENDIENTE = 0;
    public final static int ASISTENCIA_ARBITRO_CONFIRMADA = 1;
    public final static int ASISTENCIA_ARBITRO_RECHAZADA = 2;

    /**
     * Set only through setJugadores1 and setJugadores2; the constructor leaves both null.
     */
    private ArrayList<Jugador> jugadores1, jugadores2;
    private String editarPuntos;
    private String fecha, hora, latitud, longitud, lugar, resultado1, resultado2;
    private String nombreDeporte, nombreCapitan1, nombreCapitan2;
    private String idTorneo, nombreTorneo, torneoJornada;
    private String imgCapitan1, imgCapitan2, cantidad_comentarios, url, nombreArbitro, avatarArbitro;
    private String puntosEmpatar, puntosPerder, puntosGanar;
    private String observaciones;
    private String nombrePuntuacion;
    private String nivelCapitan1;
    private String nivelCapitan2;
    private String fechahora;
    private int idCapitan1, idCapitan2, estado, id, idDeporte;
    private int tipoCompeticion, actaPor;

    private ArrayList<ResultadoParcial> parciales;
    private boolean aplazado;

    /**
     * Read from "arbitro_asistencia"; when absent it is 0, the same value as
     * ASISTENCIA_ARBITRO_PENDIENTE.
     */
    private int asistenciaArbitro;

    //Estado de asistencias de los jugadores de cada equipo
    private int asistenciasEquipo1;
    private int asistenciasEquipo2;

    private boolean actaConfirmada;

    private JSONObject permisos;

    public Partido(JSONObject obj) throws JSONException {
        if (obj.has("id"))
            id = obj.getInt("id");
        if (obj.has("deporte_id"))
            idDeporte = obj.getInt("deporte_id");
        if (obj.has("deporte_nombre"))
            nombreDeporte = obj.getString("deporte_nombre");
        if (obj.has("puntuacion_nombre")) {
            nombrePuntuacion = obj.getString("puntuacion_nombre");
        }
        // fecha is never null: it is "" when the key is missing or JSON null.
        fecha = "";
        if (obj.has("fecha_partido") && !obj.isNull("fecha_partido")) {
            fecha = obj.getString("fecha_partido");
        }
        // Gives "" rather than null when the key is missing. idTorneo below works the same way.
        // The parciales loop below falls back to it; parsing "" fails and leaves that start null.
        fechahora = obj.optString("fecha");
        // Most string fields use has() without isNull(). Android's getString turns a JSON null
        // into the text "null", so hora, lugar and the like can hold that text rather than Java
        // null.
        if (obj.has("hora"))
            hora = obj.getString("hora");
        if (obj.has("latitud"))
            latitud = obj.getString("latitud");
        if (obj.has("longitud"))
            longitud = obj.getString("longitud");
        if (obj.has("lugar"))
            lugar = obj.getString("lugar");
        // Unlike the plain has() checks, these also skip JSON null, so a null score stays Java
        // null instead of becoming the text "null".
        if (obj.has("resultado_1") && !obj.isNull("resultado_1"))
            resultado1 = obj.getString("resultado_1");
        if (obj.has("resultado_2") && !obj.isNull("resultado_2"))
            resultado2 = obj.getString("resultado_2");
        // getInt accepts numbers or numeric strings. A JSON null under these keys makes it throw
        // JSONException, and construction fails.
        if (obj.has("capitan_1_id"))
            idCapitan1 = obj.getInt("capitan_1_id");
        if (obj.has("capitan_2_id"))
            idCapitan2 = obj.getInt("capitan_2_id");
        if (obj.has("estado"))
            estado = obj.getInt("estado");
        if (obj.has("capitan_nombre_1"))
            nombreCapitan1 = obj.getString("capitan_nombre_1");
        if (obj.has("capitan_nombre_2"))
            nombreCapitan2 = obj.getString("capitan_nombre_2");
        idTorneo = obj.optString("torneo_id");
        if (obj.has("torneo_nombre"))
            nombreTorneo = obj.getString("torneo_nombre");
        if (obj.has("torneo_jornada"))
            torneoJornada = obj.getString("torneo_jornada");
        if (obj.has("capitan_1_nivel"))
            nivelCapitan1 = obj.getString("capitan_1_nivel");
        if (obj.has("capitan_2_nivel"))
            nivelCapitan2 = obj.getString("capitan_2_nivel");
        if (obj.has("img_1"))
            imgCapitan1 = obj.getString("img_1");
        if (obj.has("img_2"))
            imgCapitan2 = obj.getString("img_2");
        if (obj.has("cantidad_comentarios"))
            cantidad_comentarios = obj.getString("cantidad_comentarios");
        if (obj.has("url"))
            url = obj.getString("url");
        if (obj.has("arbitro_nombre"))
            nombreArbitro = obj.getString("arbitro_nombre");
        if (obj.has("arbitro_avatar"))
            avatarArbitro = obj.getString("arbitro_avatar");

        if (obj.has("tipo_competicion") && !obj.isNull("tipo_competicion")) {
            // Accepts a number or a numeric string, so 2 and "2" both give 2, matching
            // COMPETICION_PARTIDO_EQUIPOS. Non-numeric text throws NumberFormatException, which
            // escapes the constructor.
            tipoCompeticion = Integer.parseInt(obj.getString("tipo_competicion"));
        }
        // Like fecha, observaciones is never null: a missing key or a JSON null gives "".
        if (obj.has("observaciones_acta") && !obj.isNull("observaciones_acta")) {
            observaciones = obj.getString("observaciones_acta");
        } else {
            observaciones = "";
        }

        if (obj.has("parciales") && !obj.isNull("parciales")) {
            parciales = new ArrayList<>();

            // When the value is already an array, getString yields its JSON text, so this accepts
            // both a nested array and a string holding encoded JSON. Without the key, parciales
            // stays null and getParciales returns null.
            JSONArray parcialesArray = new JSONArray(obj.getString("parciales"));
            for (int i = 0; i < parcialesArray.length(); i++) {
                ResultadoParcial p = new ResultadoParcial(parcialesArray.getJSONObject(i));
                // Sin fecha de inicio propia, el parcial toma la fecha del partido
                if (p.getStartDate() == null) {
                    // Relies on fechahora being assigned earlier in this constructor. If that read
                    // moved below this loop, null would be passed and every such start would stay
                    // null.
                    p.parseStartDate(fechahora);
                }
                parciales.add(p);
            }
        }

        if (obj.has("acta_por")) {
            actaPor = obj.getInt("acta_por");
        }

        if (obj.has("editar_puntos")) {
            editarPuntos = obj.getString("editar_puntos");
        }
        if (obj.has("puntos_ganar")) {
            puntosGanar = obj.getString("puntos_ganar");
        }
        if (obj.has("puntos_empatar")) {
            puntosEmpatar = obj.getString("puntos_empatar");
        }
        if (obj.has("puntos_perder")) {
            puntosPerder = obj.getString("puntos_perder");
        }
        if (obj.has("aplazado")) {
            // Only the exact text "1" counts. A number 1 or the string "1" gives true, while true,
            // "true" or 2 give false.
            aplazado = "1".equals(obj.getString("aplazado"));
        }

        if (obj.has("arbitro_asistencia")) {
            asistenciaArbitro = obj.getInt("arbitro_asistencia");
        }
        if (obj.has("asistencias_equipo1")) {
            asistenciasEquipo1 = obj.getInt("asistencias_equipo1");
        }
        if (obj.has("asistencias_equipo2")) {
            asistenciasEquipo2 = obj.getInt("asistencias_equipo2");
        }

        if (obj.has("acta_confirmada")) {
            // Same "1" test as aplazado.
            actaConfirmada = "1".equals(obj.getString("acta_confirmada"));
        }

        // A missing key, a JSON null or a non-object value all give a new empty object, so callers
        // can query permissions without a null check.
        permisos = obj.optJSONObject("permisos") != null ? obj.optJSONObject("permisos") : new JSONObject();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only id. Two snapshots of the same match with different scores are equal, and
        // records built without an "id" key all share id 0 and compare equal.
        return o != null && o instanceof Partido && id == ((Partido) o).id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also looks only at id.
        return id;
    }

    public String getPuntosPerder() {
        return puntosPerder;
    }

    public String getResultado1() {
        return resultado1;
    }

    public String getResultado2() {
        return resultado2;
    }

    public int getTipoCompeticion() {
        return tipoCompeticion;
    }

    public String getTorneoJornada() {
        return torneoJornada;
    }

    public boolean isAplazado() {
        return aplazado;
    }

    public void setJugadores1(ArrayList jugadores1) {
        this.jugadores1 = jugadores1;
    }

    public void setJugadores2(ArrayList jugadores2) {
        this.jugadores2 = jugadores2;
    }

    /**
     * Replaces any list the constructor built, and null is accepted.
     */
    public void setParciales(ArrayList parciales) {
        this.parciales = parciales;
    }

    public void setPuntosEmpatar(String puntosEmpatar) {
        this.puntosEmpatar = puntosEmpatar;
    }

    public void setPuntosGanar(String puntosGanar) {
        this.puntosGanar = puntosGanar;
    }

    public void setPuntosPerder(String puntosPerder) {
        this.puntosPerder = puntosPerder;
    }

    public void setResultado1(String resultado1) {
        this.resultado1 = resultado1;
    }

    public void setResultado2(String resultado2) {
        this.resultado2 = resultado2;
    }

    public int getActaPor() {
        return actaPor;
    }

    public String getAvatarArbitro() {
        return avatarArbitro;
    }

    public String getEditarPuntos() {
        return editarPuntos;
    }

    public int getEstado() {
        return estado;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFechahora() {
        return fechahora;
    }

    public String getHora() {
        return hora;
    }

    public int getId() {
        return id;
    }

    public int getIdCapitan1() {
        return idCapitan1;
    }

    public int getIdCapitan2() {
        return idCapitan2;
    }

    public int getIdDeporte() {
        return idDeporte;
    }

    public String getIdTorneo() {
        return idTorneo;
    }

    public String getImgCapitan1() {
        return imgCapitan1;
    }

    public String getImgCapitan2() {
        return imgCapitan2;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getLugar() {
        return lugar;
    }

    public String getNombreArbitro() {
        return nombreArbitro;
    }

    public String getNombreCapitan1() {
        return nombreCapitan1;
    }

    public String getNombreCapitan2() {
        return nombreCapitan2;
    }

    public String getNombrePuntuacion() {
        return nombrePuntuacion;
    }

    public String getNombreTorneo() {
        return nombreTorneo;
    }

    public ArrayList<ResultadoParcial> getParciales() {
        return parciales;
    }

    public JSONObject getPermisos() {
        return permisos;
    }

    public String getPuntosEmpatar() {
        return puntosEmpatar;
    }

    public String getPuntosGanar() {
        return puntosGanar;
    }
}

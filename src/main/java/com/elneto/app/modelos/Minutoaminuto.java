/*
 * Holds one minute-by-minute match event read from JSON: the incident type, the time as minute and
 * second, up to two players, and the result it belongs to. All fields are set once in the
 * constructor and only read afterwards.
 */
package com.elneto.app.modelos;

import android.text.TextUtils;

import org.json.JSONObject;

public class Minutoaminuto
{

    private int id;
    private int idPartido;
    private int idResultado;
    private int orden;
    private int minuto;
    private int segundo;
    private int idTipoincidencia;
    private int idEquipo;
    private int ordenResultado;

    private String avatarJugador;
    private String avatarJugador2;
    private String descripcion;
    private String dorsalJugador;
    private String dorsalJugador2;
    private String idJugador;
    private String idJugador2;
    private String nombreJugador;
    private String nombreJugador2;
    private String nombreResultado;
    private String nombreTipoincidencia;

    public Minutoaminuto(JSONObject obj)
    {
        // Ids and order values use optInt, so a missing or non-numeric value becomes 0.
        id = obj.optInt("id");
        idPartido = obj.optInt("juego_id");
        idTipoincidencia = obj.optInt("tipo_incidencia_id");
        nombreTipoincidencia = obj.optString("tipo_incidencia_nombre");
        idResultado = obj.optInt("resultado_id");
        orden = obj.optInt("orden");
        // Minute and second arrive as separate keys and are not combined here; each is 0 when
        // missing.
        minuto = obj.optInt("minuto");
        segundo = obj.optInt("segundo");
        // Guarded text fields become an empty string when the key is missing or JSON null, so
        // getters return "" rather than the text optString would give for a JSON null.
        descripcion = !obj.isNull("descripcion") ? obj.optString("descripcion") : "";
        idJugador = obj.optString("jugador_id");
        nombreJugador = obj.optString("jugador_nombre");
        dorsalJugador = !obj.isNull("jugador_dorsal") ? obj.optString("jugador_dorsal") : "";
        avatarJugador = obj.optString("jugador_avatar");
        // The second player's id stays null when absent, which hasPlayer2 reads as no second
        // player; the other second-player fields are read with optString regardless.
        idJugador2 = obj.isNull("jugador_2_id") ? null : obj.optString("jugador_2_id");
        nombreJugador2 = obj.optString("jugador_2_nombre");
        dorsalJugador2 = !obj.isNull("jugador_2_dorsal") ? obj.optString("jugador_2_dorsal") : "";
        avatarJugador2 = obj.optString("jugador_2_avatar");
        nombreResultado = !obj.isNull("resultado_nombre") ? obj.optString("resultado_nombre") : "";
        ordenResultado = obj.optInt("resultado_orden");
        idEquipo = obj.optInt("equipo_id");
    }

    public String getPlayerAvatar()
    {
        return avatarJugador;
    }

    public String getPlayer2Avatar()
    {
        return avatarJugador2;
    }

    public String getDescription()
    {
        return descripcion;
    }

    public String getPlayerDorsal()
    {
        return dorsalJugador;
    }

    public String getPlayer2Dorsal()
    {
        return dorsalJugador2;
    }

    public int getId()
    {
        return id;
    }

    public int getMinute()
    {
        return minuto;
    }

    public String getPlayerName()
    {
        return nombreJugador;
    }

    public String getPlayer2Name()
    {
        return nombreJugador2;
    }

    public String getResultName()
    {
        return nombreResultado;
    }

    public String getIncidenceTypeName()
    {
        return nombreTipoincidencia;
    }

    public int getOrder() {
        return this.orden;
    }

    public int getResultOrder() {
        return ordenResultado;
    }

    public int getSecond() {
        return segundo;
    }

    public boolean hasPlayer2() {
        // An empty id counts as no second player, just as null does.
        return !TextUtils.isEmpty(this.idJugador2);
    }
}

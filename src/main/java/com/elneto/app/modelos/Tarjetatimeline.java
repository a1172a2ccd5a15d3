/*
 * Holds one timeline card: a type code matching the TARJETA_ constants, a model id, and the raw
 * "contenido" object that subclasses read their fields from.
 */
package com.elneto.app.modelos;

import org.json.JSONObject;

public class Tarjetatimeline {

    public final static int TARJETA_EQUIPO = 41;
    public final static int TARJETA_ARBITRO = 40;
    public final static int TARJETA_ACTA = 42;
    public final static int TARJETA_MINUTO = 43;
    public final static int TARJETA_ESTADISTICAS = 44;
    public final static int TARJETA_OBSERVACIONES = 45;
    public final static int TARJETA_ESTADISTICAS_EQUIPOS = 46;

    private int tipo;
    private int modeloId;
    private JSONObject contenido;

    public Tarjetatimeline(JSONObject obj) {
        tipo = obj.optInt("tarjetatimeline_tipo");
        modeloId = obj.optInt("modelo_id");
        // Null when the key is missing or not an object, which is why each subclass checks it
        // first.
        contenido = obj.optJSONObject("contenido");
    }

    public JSONObject getContenido() {
        return contenido;
    }

    public int getTipo() {
        return tipo;
    }
}

/*
 * Reads a team card's name, image, team id, captain id, order and attendance flag from contenido.
 * Missing keys give "" or 0, and an absent contenido leaves nulls, zeros and false.
 */
package com.elneto.app.modelos;

import org.json.JSONObject;

public class TarjetatimelineEquipo extends Tarjetatimeline {

    private String nombre;
    private String avatar;
    private int equipoId;
    private int capitanId;
    private int orden;
    private boolean asistenciasCompletadas;

    public TarjetatimelineEquipo(JSONObject obj) {
        super(obj);

        if (this.getContenido() != null) {
            nombre = this.getContenido().optString("equipo_nombre");
            avatar = this.getContenido().optString("img");
            equipoId = this.getContenido().optInt("equipo_id");
            capitanId = this.getContenido().optInt("capitan_id");
            orden = this.getContenido().optInt("orden");
            // True only when the value is 1 or the string "1"; a missing key, 0 or any other value
            // gives false.
            asistenciasCompletadas = this.getContenido().optInt("asistencias_equipo") == 1;
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCapitanId() {
        return capitanId;
    }

    public int getEquipoId() {
        return equipoId;
    }

    public String getNombre() {
        return nombre;
    }

    public int getOrden() {
        return orden;
    }

    public boolean isAsistenciasCompletadas() {
        return asistenciasCompletadas;
    }
}

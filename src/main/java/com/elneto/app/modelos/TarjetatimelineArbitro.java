/*
 * Reads the referee's name, avatar, role text, attendance code and user id from the card's
 * contenido. All of them stay null or 0 when contenido is absent.
 */
package com.elneto.app.modelos;

import org.json.JSONObject;

public class TarjetatimelineArbitro extends Tarjetatimeline {

    private String nombre;
    private String avatar;
    private String tipoArbitro;
    private int asistencia;
    private int userId;

    public TarjetatimelineArbitro(JSONObject obj) {
        super(obj);

        if (this.getContenido() != null) {
            nombre = this.getContenido().optString("arbitro_nombre");
            avatar = this.getContenido().optString("arbitro_avatar");
            // isNull is true for a missing key or a JSON null, and both give "". Plain optString
            // would turn a JSON null into the text "null".
            tipoArbitro = !this.getContenido().isNull("arbitro_tipo") ?
                    this.getContenido().optString("arbitro_tipo") : "";
            asistencia = this.getContenido().optInt("arbitro_asistencia");
            userId = this.getContenido().optInt("arbitro_user_id");
        }
    }

    public int getAsistencia() {
        return asistencia;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTipoArbitro() {
        return tipoArbitro;
    }

    public int getUserId() {
        return userId;
    }
}

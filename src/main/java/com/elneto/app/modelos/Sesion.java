/*
 * Builds a session from a base response. Only when base reports success are "id" and "session"
 * read from its content into id and token; otherwise they stay 0 and null. The no-argument
 * constructor and the setters build a session by hand.
 */
package com.elneto.app.modelos;

import org.json.JSONException;
import org.json.JSONObject;

public class Sesion extends Modelo {
    private int id;
    private String token;

    public Sesion() {
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Sesion(Modelo base) throws JSONException {
        super(base);
        if (base.isSuccess()) {
            JSONObject contenido = base.getContent();
            if (contenido.has("id"))
                id = contenido.getInt("id");
            if (contenido.has("session"))
                token = contenido.getString("session");
        }
    }
}

/*
 * Reads the card's "resultado" text. It stays null when contenido is absent and becomes "" when
 * only that key is missing.
 */
package com.elneto.app.modelos;

import org.json.JSONObject;

public class TarjetatimelineActa extends Tarjetatimeline {

    private String resultado;

    public TarjetatimelineActa(JSONObject obj) {
        super(obj);

        if (this.getContenido() != null) {
            resultado = this.getContenido().optString("resultado");
        }
    }

    public String getResultado() {
        return resultado;
    }
}

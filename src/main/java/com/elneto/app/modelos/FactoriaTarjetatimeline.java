/*
 * Picks the Tarjetatimeline subclass from the tarjetatimeline_tipo field; unknown types fall back
 * to the base class, and a missing or non-integer type throws JSONException.
 */
package com.elneto.app.modelos;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoriaTarjetatimeline
{

    public static Tarjetatimeline create(JSONObject obj) throws JSONException {
        switch(obj.getInt("tarjetatimeline_tipo"))
        {

            case Tarjetatimeline.TARJETA_ARBITRO: return new TarjetatimelineArbitro(obj);

            case Tarjetatimeline.TARJETA_EQUIPO:  return new TarjetatimelineEquipo(obj);

            case Tarjetatimeline.TARJETA_ACTA:    return new TarjetatimelineActa(obj);

            default: return new Tarjetatimeline(obj);

        }
    }

}

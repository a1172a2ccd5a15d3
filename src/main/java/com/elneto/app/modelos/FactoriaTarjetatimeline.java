package com.elneto.app.modelos;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoriaTarjetatimeline
{

    /**
     * Chooses the subclass by type code, and any other code falls back to the base class. Throws
     * JSONException when the type key is missing or not numeric.
     */
    public static Tarjetatimeline create(JSONObject obj) throws JSONException {
        switch(obj.getInt("tarjetatimeline_tipo"))
        {

            case 40:      return new TarjetatimelineArbitro(obj);

            case 41:       return new TarjetatimelineEquipo(obj);

            case 42:         return new TarjetatimelineActa(obj);

            default: return new Tarjetatimeline(obj);

        }
    }

}

/*
 * Holds a team read from a JSON object; opt lookups give 0 or an empty string for missing keys
 * instead of throwing, and only avatar, name and competition type are exposed.
 */
package com.elneto.app.modelos;

import org.json.JSONObject;

public class Equipo
{

    private int id;
    private int orden;
    private int tipoCompeticion;
    private String avatar;
    private String nombre;

    public Equipo(JSONObject obj)
    {
        id          = obj.optInt("equipo_id");
        nombre      = obj.optString("equipo_nombre");
        avatar      = obj.optString("avatar");
        orden       = obj.optInt("orden");
        tipoCompeticion = obj.optInt("tipo_competicion");
    }

    public String getAvatar()
    {
        return avatar;
    }

    public String getName()
    {
        return nombre;
    }

    public int getCompetitionType(){
        return tipoCompeticion;
    }

}

/*
 * Holds one chat message read from JSON with opt lookups, so missing keys give 0 or an empty
 * string. The avatar comes from the img key and the author name from autor_nombre.
 */
package com.elneto.app.modelos;

import org.json.JSONObject;

public class Mensaje
{

    private int id;
    private int idUser;
    private String avatar;
    private String fecha;
    private String mensaje;
    private String nombre;
    private String tipo;

    public Mensaje(JSONObject obj)
    {
        id = obj.optInt("id");
        mensaje = obj.optString("mensaje");
        nombre = obj.optString("autor_nombre");
        avatar = obj.optString("img");
        fecha = obj.optString("fecha");
        idUser = obj.optInt("user_id");
        tipo = obj.optString("tipo");
    }

    public String getAvatar()
    {
        return avatar;
    }

    public String getDate()
    {
        return fecha;
    }

    public int getId()
    {
        return id;
    }

    public int getUserId()
    {
        return idUser;
    }

    public String getMessage()
    {
        return mensaje;
    }

    public String getAuthorName()
    {
        return nombre;
    }

    public String getType()
    {
        return tipo;
    }

}

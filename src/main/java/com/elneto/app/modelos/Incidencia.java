/*
 * Holds one named incident value, built from JSON or created empty and filled through setters.
 */
package com.elneto.app.modelos;

import org.json.JSONException;
import org.json.JSONObject;

public class Incidencia
{

    private int id;
    private String nombre;
    private String valor;

    public Incidencia(JSONObject obj) throws JSONException
    {
        // A missing name leaves nombre null; a missing or JSON null valor leaves valor null too,
        // since isNull is true in both cases. The id is never read from JSON and stays 0 unless
        // setId is called.
        if(obj.has("nombre")) {
            this.setName(obj.getString("nombre"));
        }
        if(!obj.isNull("valor")){
            this.setValue(obj.getString("valor"));
        }
    }

    public Incidencia()
    {
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return nombre;
    }

    public void setName(String nombre)
    {
        this.nombre = nombre;
    }

    public String getValue()
    {
        return valor;
    }

    public void setValue(String valor)
    {
        this.valor = valor;
    }

}

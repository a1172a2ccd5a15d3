/*
 * Carries the outcome of a server call: a status code, a message, an operation number and a JSON
 * content object. The code starts as CODIGO_INVALID, so isSuccess stays false until
 * setCode(CODIGO_OK) is called.
 */
package com.elneto.app.modelos;

import org.json.JSONException;
import org.json.JSONObject;

public class Modelo
{

    /**
     * Status codes compared against getCode; only CODIGO_OK counts as success.
     */
    public static final int CODIGO_INVALID          = 1;
    public static final int CODIGO_NOT_LOGIN        = 2;
    public static final int CODIGO_OLD_PASS         = 3;
    public static final int CODIGO_NEW_PASS         = 4;
    public static final int CODIGO_JUST_FRIEND      = 10;
    public static final int CODIGO_NOT_EXISTS       = 11;
    public static final int CODIGO_NOT_INVITED      = 12;
    public static final int CODIGO_NOT_UPDATE       = 100;
    public static final int CODIGO_OK               = 0;
    public static final int CODIGO_SESION_NO_VALIDA = 99;
    public static final int CODIGO_PARAM_INCORRECT  = 422;
    public static final int CODIGO_NOT_FOUND        = 404;

    private int codigo;
    private String mensaje;
    private int op;
    private JSONObject contenido;

    public Modelo(){
        codigo  = CODIGO_INVALID;
        mensaje = "";
        op      = 0;
    }

    public int getCode()
    {
        return codigo;
    }

    public JSONObject getContent()
    {
        return contenido;
    }

    public String getMessage()
    {
        return mensaje;
    }

    /**
     * Needs setContent first; a missing key gives null through the caught JSONException, while a
     * null content throws NullPointerException, which is not caught.
     */
    public String getString(String key)
    {
        try {
            return contenido.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isSuccess()
    {
        return codigo==CODIGO_OK;
    }

    public void setCode(final int codigo)
    {
        this.codigo = codigo;
    }

    public void setContent(final JSONObject contenido)
    {
        this.contenido = contenido;
    }

    public void setMessage(final String mensaje)
    {
        this.mensaje = mensaje;
    }

    public void setOperation(final int op)
    {
        this.op = op;
    }

    /**
     * Copies code, message and operation; content is not carried over, so the copy's getContent
     * returns null.
     */
    public Modelo(Modelo copia)
    {
        codigo  = copia.codigo;
        mensaje = copia.mensaje;
        op      = copia.op;
    }
}

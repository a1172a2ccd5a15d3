/*
 * Holds one notification read from JSON with opt lookups, so missing keys give 0 or an empty
 * string. The date is kept as a long while the read and click dates are text, and only the click
 * date can change afterwards, through setClickDate.
 */
package com.elneto.app.modelos;

import org.json.JSONObject;

public class Notificacion
{

    /**
     * Known type values, for comparison with getType.
     */
    public static final int TIPO_AVISO_MODIFICACION_PARTIDO = 62;
    public static final int TIPO_NUEVO_ARBITRO_PARTIDO = 45;
    public static final int TIPO_ELIMINADO_ARBITRO_PARTIDO = 72;

    private long fecha;
    private int idAccion;
    private int id;
    private int tipo;
    private String fechaLectura;
    private String fechaClic;
    private String texto;

    public Notificacion(JSONObject obj)
    {
        id = obj.optInt("id");
        texto = obj.optString("texto");
        tipo = obj.optInt("tipo");
        fecha = obj.optLong("fecha");
        fechaClic = obj.optString("fecha_clic");
        fechaLectura = obj.optString("fecha_lectura");
        idAccion = obj.optInt("id_accion");
    }

    public long getDate() {
        return fecha;
    }

    public String getClickDate() {
        return fechaClic;
    }

    public String getReadDate() {
        return fechaLectura;
    }

    public int getId() {
        return id;
    }

    public int getActionId() {
        return idAccion;
    }

    public String getText()
    {
        return texto;
    }

    public int getType()
    {
        return tipo;
    }

    public void setClickDate(String date){
        fechaClic = date;
    }

}

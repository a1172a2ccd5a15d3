/*
 * Holds one partial result of a match: two result ids, two scores, a name and an optional start
 * instant. Text fields are copied from JSON only when present and non-null. The start date is
 * parsed from "resultado_fecha_inicio" through one shared formatter, which getFormattedDate also
 * uses for output.
 */
package com.elneto.app.modelos;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultadoParcial {
    /**
     * Uses UTC and Locale.US, so text is read and written in UTC with ASCII digits whatever the
     * device settings. Parsing a value and formatting it again gives back the same text.
     */
    private final static SimpleDateFormat sdf;

    static {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String resultado1Id;
    private String resultado2Id;
    private String puntuacion1;
    private String puntuacion2;
    private String nombre;
    private Calendar startDate;

    public ResultadoParcial(JSONObject obj) throws JSONException {
        if (obj.has("resultado1_id") && !obj.isNull("resultado1_id")) {
            resultado1Id = obj.getString("resultado1_id");
        }
        if (obj.has("resultado2_id") && !obj.isNull("resultado2_id")) {
            resultado2Id = obj.getString("resultado2_id");
        }
        if (obj.has("puntuacion_1") && !obj.isNull("puntuacion_1")) {
            puntuacion1 = obj.getString("puntuacion_1");
        }
        if (obj.has("puntuacion_2") && !obj.isNull("puntuacion_2")) {
            puntuacion2 = obj.getString("puntuacion_2");
        }
        if (obj.has("resultado_nombre") && !obj.isNull("resultado_nombre")) {
            nombre = obj.getString("resultado_nombre");
        }
        // A missing key gives "", which fails to parse and leaves startDate null; Partido then
        // retries with the match's date.
        parseStartDate(obj.optString("resultado_fecha_inicio"));
    }

    public ResultadoParcial() {}

    public String getNombre() {
        return nombre;
    }

    public String getPuntuacion1() {
        return puntuacion1;
    }

    public String getPuntuacion2() {
        return puntuacion2;
    }

    public String getResultado1Id() {
        return resultado1Id;
    }

    public String getResultado2Id() {
        return resultado2Id;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public String getFormattedDate() {
        if (startDate == null) {
            return null;
        }

        Date date = startDate.getTime();
        return sdf.format(date);
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPuntuacion1(String puntuacion1) {
        this.puntuacion1 = puntuacion1;
    }

    public void setPuntuacion2(String puntuacion2) {
        this.puntuacion2 = puntuacion2;
    }

    public void parseStartDate(String date) {
        try {
            // Any exception, including a null argument or text not matching the pattern, resets
            // startDate to null, even if it held a value before.
            Date d = sdf.parse(date);
            if (d != null) {
                // Calendar takes the device time zone, but the instant is unchanged, and
                // getFormattedDate converts it back to UTC.
                startDate = Calendar.getInstance();
                startDate.setTime(d);
            }
        } catch (Exception e) {
            startDate = null;
            e.printStackTrace();
        }
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }
}

/*
 * Robolectric test that builds a Partido from JSON and reads the start date of each partial: one
 * with no resultado_fecha_inicio takes the match's fecha, and one with its own keeps it.
 */
package com.elneto.app.modelos;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start of a match's partials as Partido reads them. */
@RunWith(RobolectricTestRunner.class)
public class PartidoTest {

    @Test
    public void unParcialSinInicioPropioTomaLaFechaYHoraDelPartidoYUnoConElSuyoLoConserva() throws JSONException {
        // parciales is given as a JSON string holding the array, not as an array.
        JSONObject partido = new JSONObject().put("fecha_partido", "2027-01-09").put("fecha", "2027-01-09 18:30:00")
                .put("parciales", "[{\"resultado_nombre\":\"1º cuarto\"},"
                        + "{\"resultado_nombre\":\"2º cuarto\",\"resultado_fecha_inicio\":\"2027-01-09 19:05:00\"}]");
        ArrayList<ResultadoParcial> parciales = new Partido(partido).getParciales();
        // Locale.US keeps the digits Western whatever the device locale is.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        assertEquals("2027-01-09 18:30:00", formato.format(parciales.get(0).getStartDate().getTime()));
        assertEquals("2027-01-09 19:05:00", formato.format(parciales.get(1).getStartDate().getTime()));
    }
}

/*
 * Robolectric tests, run with Spanish resources, that build one match row through PartidoAdapter
 * from a JSON match and read its labels. Each test goes through fila, which parses the JSON into a
 * Partido and asks the adapter for row 0, then checks a TextView's text or a view's visibility by
 * id.
 */
package com.elneto.app.adaptadores;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elneto.app.R;
import com.elneto.app.modelos.Partido;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The acta state label and the weekday of a match row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class PartidoAdapterTest {

    /**
     * A bare created Activity is enough as the adapter's context; getView gets no view to reuse
     * and no parent, so the row is inflated fresh each time.
     */
    private static View fila(String json) throws Exception {
        Activity actividad = Robolectric.buildActivity(Activity.class).create().get();
        return new PartidoAdapter(actividad, new Partido[]{new Partido(new JSONObject(json))}).getView(0, null, null);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void elAplazamientoPasaPorDelanteYUnPartidoCerradoNoLlevaEtiqueta() throws Exception {
        View aplazadoConActa = fila("{\"estado\":0,\"acta_por\":7,\"aplazado\":\"1\",\"hora\":\"12:00:00\",\"fecha_partido\":\"2027-01-16\"}");
        assertEquals("Aplazado", texto(aplazadoConActa, R.id.estado_acta));
        assertEquals(View.VISIBLE, aplazadoConActa.findViewById(R.id.separador_acta).getVisibility());

        View finalizado = fila("{\"estado\":2,\"acta_por\":7,\"aplazado\":\"0\",\"hora\":\"18:00:00\",\"fecha_partido\":\"2026-11-28\"}");
        assertEquals(View.GONE, finalizado.findViewById(R.id.estado_acta).getVisibility());
        assertEquals(View.GONE, finalizado.findViewById(R.id.separador_acta).getVisibility());
    }

    @Test
    public void laHoraLlevaDelanteElDiaDeLaSemanaSoloSiLaFechaSeLee() throws Exception {
        // 2027-01-10 falls on a Sunday, hence Domingo; without fecha_partido only the hour shows,
        // cut to hours and minutes.
        assertEquals("Domingo 12:00", texto(fila("{\"hora\":\"12:00:00\",\"fecha_partido\":\"2027-01-10\"}"), R.id.hora));
        assertEquals("12:00", texto(fila("{\"hora\":\"12:00:00\"}"), R.id.hora));
    }
}

/*
 * Tests TeamStatsActivity, which shows one row per partial with a timeout switch and a foul
 * counter for each team. The first test reaches it from the pre-match card, edits the first row,
 * sends, and checks the entries stored in the match's estadisticas_equipos, each keyed by incident
 * type, partial and team. It then hands the result back to the pre-match screen and reopens the
 * screen to see the saved values. The second test shows that the team in equipo_1 fills the local
 * column and that partials are sorted by their numeric order.
 */
package com.elneto.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The team statistics of a match, per partial, from the pre-match card. */
@Config(qualifiers = "es-h1000dp")
public class TeamStatsTest extends ConServidor {

    /** Each row as "name local-timeout local-faults visitor-timeout visitor-faults", once loaded. */
    private List<String> filas(TeamStatsActivity equipos, int cuantas) {
        RecyclerView lista = equipos.findViewById(R.id.recycler);
        // Waits until exactly cuantas rows are laid out, so rows still loading are not read.
        esperar(() -> lista.getChildCount() == cuantas);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            android.view.View f = lista.getChildAt(i);
            // Example: a local timeout with 0 fouls and no visitor timeout with 2 fouls gives "1º
            // cuarto T0 -2".
            filas.add(texto(f, R.id.name) + " " + (((SwitchCompat) f.findViewById(R.id.localTimeout)).isChecked() ? "T" : "-")
                    + texto(f, R.id.faults_local) + " " + (((SwitchCompat) f.findViewById(R.id.visitorTimeout)).isChecked() ? "T" : "-")
                    + texto(f, R.id.faults_visitor));
        }
        return filas;
    }

    private static String texto(android.view.View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private static String valor(String tipo, String parcial, String equipo) {
        // Returns the first entry matching all three ids as strings, or null if there is none.
        for (JsonElement x : partido(101).getAsJsonArray("estadisticas_equipos")) {
            JsonObject o = x.getAsJsonObject();
            if (o.get("tipo_incidencia_id").getAsString().equals(tipo) && o.get("parcial_id").getAsString().equals(parcial)
                    && o.get("equipo_id").getAsString().equals(equipo))
                return o.get("valor").getAsString();
        }
        return null;
    }

    @Test
    public void tiemposMuertosYFaltasPorParcialSeGuardanYSeVenAlVolver() {
        iniciarSesion();
        PrePartidoActivity pre = EstadisticasTest.abrirPrePartido(this);
        ListView timeline = pre.findViewById(R.id.lista_prepartido);
        Pantalla.pulsarFila(timeline, EstadisticasTest.tarjeta(this, pre, 8));
        // The request intent is peeked before abrirSiguiente takes it, so the result can later be
        // delivered against it.
        Intent pedido = shadowOf(pre).peekNextStartedActivityForResult().intent;
        TeamStatsActivity equipos = abrirSiguiente(pre);
        assertEquals(Arrays.asList("1º cuarto -0 -0", "2º cuarto -0 -0", "3º cuarto -0 -0", "4º cuarto -0 -0"), filas(equipos, 4));

        android.view.View primero = ((RecyclerView) equipos.findViewById(R.id.recycler)).getChildAt(0);
        primero.findViewById(R.id.localTimeout).performClick();
        // Going through the steps: the local timeout turns on; local minus at 0 stays 0; three
        // visitor pluses give 3 and one minus leaves 2.
        primero.findViewById(R.id.bt_local_faults_minus).performClick();
        for (int i = 0; i < 3; i++)
            primero.findViewById(R.id.bt_visitor_faults_plus).performClick();
        primero.findViewById(R.id.bt_visitor_faults_minus).performClick();
        assertEquals("1º cuarto T0 -2", filas(equipos, 4).get(0));
        equipos.findViewById(R.id.send).performClick();
        esperar(equipos::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(equipos).getResultCode());
        // There are 16 entries, one per partial (4) × team (2) × type (443 timeout, 449 fouls).
        assertEquals(16, partido(101).getAsJsonArray("estadisticas_equipos").size());
        assertEquals("1", valor("443", "501", "10"));
        assertEquals("0", valor("443", "501", "11"));
        assertEquals("0", valor("449", "501", "10"));
        // Here team 10 is local and 11 the visitor, so the visitor's 2 fouls land on team 11.
        assertEquals("2", valor("449", "501", "11"));
        assertEquals("0", valor("443", "504", "11"));

        shadowOf(pre).receiveResult(pedido, Activity.RESULT_OK, null);
        // After the result, card 8 shows the "completado" subtitle.
        esperar(() -> pre.getString(R.string.completado).equals(texto(Pantalla.fila(timeline, EstadisticasTest.tarjeta(this, pre, 8)), R.id.subtitulo)));
        TeamStatsActivity otraVez = abrir(TeamStatsActivity.createIntent(pre, 101));
        // A fresh screen loads the saved values from the server.
        assertEquals("1º cuarto T0 -2", filas(otraVez, 4).get(0));
    }

    @Test
    public void elLocalEsElDeMenorOrdenYLosParcialesVanPorSuOrden() {
        iniciarSesion();
        JsonObject partido = partido(101);
        // team 11 plays at home here, and the partials come unordered, by order 2, 10, 1
        partido.addProperty("equipo_1", 11);
        partido.addProperty("equipo_2", 10);
        JsonArray parciales = new JsonArray();
        for (String[] p : new String[][]{{"501", "Segundo", "2"}, {"502", "Décimo", "10"}, {"503", "Primero", "1"}}) {
            JsonObject parcial = new JsonObject();
            parcial.addProperty("id", Integer.parseInt(p[0]));
            parcial.addProperty("nombre", p[1]);
            parcial.addProperty("orden", Integer.parseInt(p[2]));
            parciales.add(parcial);
        }
        partido.add("parciales", parciales);
        // A fee of 4 fouls for team 11 in partial 503, named "Primero".
        JsonObject falta = new JsonObject();
        falta.addProperty("tipo_incidencia_id", "449");
        falta.addProperty("parcial_id", "503");
        falta.addProperty("equipo_id", "11");
        falta.addProperty("valor", "4");
        partido.getAsJsonArray("estadisticas_equipos").add(falta);

        TeamStatsActivity equipos = abrir(TeamStatsActivity.createIntent(RuntimeEnvironment.getApplication(), 101));
        // Order 1, 2, 10 is numeric, not textual; team 11 is equipo_1, so its 4 fouls appear in
        // the local column.
        assertEquals(Arrays.asList("Primero -4 -0", "Segundo -0 -0", "Décimo -0 -0"), filas(equipos, 3));
    }
}

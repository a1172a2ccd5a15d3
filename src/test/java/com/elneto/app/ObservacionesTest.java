/*
 * Checks the observations of match 101, reached from the pre-match timeline card. It covers the
 * list by type showing each type's latest text, an editor that sends only through its save action,
 * and the pre-match list reloading when the OK result comes back. observaciones() reads the live
 * array of the first match in the server's "partidos", so a save shows up there right away.
 */
package com.elneto.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.app.adaptadores.PrePartidoAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The match's observations from the pre-match screen. */
@Config(qualifiers = "es")
public class ObservacionesTest extends ConServidor {

    private static JsonArray observaciones() {
        return servidor.estado().getAsJsonArray("partidos").get(0).getAsJsonObject().getAsJsonArray("observaciones");
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void unTipoSeEscribeSeGuardaYLaListaYElPrePartidoLoMuestran() {
        iniciarSesion();
        JsonObject previa = new JsonObject();
        previa.addProperty("id", 990);
        previa.addProperty("tipo", "venues");
        previa.addProperty("mensaje", "Marcador averiado");
        previa.addProperty("user_id", 7);
        previa.addProperty("fecha", "2027-01-09 17:00:00");
        // An existing "venues" observation from user 7 fills row 9 before the screen loads.
        observaciones().add(previa);
        PrePartidoActivity pre = abrir(new Intent(RuntimeEnvironment.getApplication(), PrePartidoActivity.class).putExtra("partido_id", 101));
        ListView tarjetas = PrePartidoTest.tarjetas(pre);
        esperar(() -> tarjetas.getAdapter() != null);
        // The observations card is found by its view type in the timeline, not by a fixed
        // position.
        Pantalla.pulsarFila(tarjetas, PrePartidoTest.tarjeta(tarjetas, PrePartidoAdapter.TYPE_OBSERVACIONES, 0));

        ObservacionesActivity lista = abrirSiguiente(pre);
        ListView tipos = lista.findViewById(R.id.listado);
        esperar(() -> tipos.getVisibility() == View.VISIBLE && tipos.getAdapter() != null);
        // There are twelve types, one row each, with the type's name and its latest text, empty
        // when it has none; "venues" appears under "Instalaciones".
        assertEquals(12, tipos.getCount());
        assertEquals("Lesiones (local)", texto(Pantalla.fila(tipos, 0), android.R.id.text1));
        assertEquals("", texto(Pantalla.fila(tipos, 0), android.R.id.text2));
        assertEquals("Instalaciones", texto(Pantalla.fila(tipos, 9), android.R.id.text1));
        assertEquals("Marcador averiado", texto(Pantalla.fila(tipos, 9), android.R.id.text2));

        // leaving the editor without saving keeps everything as it was
        Pantalla.pulsarFila(tipos, 9);
        EnviarObservaciones editor = abrirSiguiente(lista);
        assertEquals("Marcador averiado", ((EditText) editor.findViewById(R.id.texto_observacion)).getText().toString());
        shadowOf(editor).clickMenuItem(android.R.id.home);
        // The editor's result is forwarded by hand to the list, whatever it is.
        shadowOf(lista).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Still one observation, so leaving without saving sent nothing.
        assertEquals(1, observaciones().size());

        Pantalla.pulsarFila(tipos, 9);
        editor = abrirSiguiente(lista);
        ((EditText) editor.findViewById(R.id.texto_observacion)).setText("Marcador averiado; vestuarios sin agua caliente");
        shadowOf(editor).clickMenuItem(R.id.action_guardar);
        shadowOf(lista).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Saving adds a second observation instead of changing the first, and row 9 then shows the
        // newer text.
        esperar(() -> observaciones().size() == 2
                && "Marcador averiado; vestuarios sin agua caliente".equals(texto(Pantalla.fila(tipos, 9), android.R.id.text2)));
        JsonObject guardada = observaciones().get(1).getAsJsonObject();
        // The new observation keeps the type "venues" and the session's user id 7.
        assertEquals("venues", guardada.get("tipo").getAsString());
        assertEquals(7, guardada.get("user_id").getAsInt());

        // back on the pre-match screen the timeline reloads
        shadowOf(lista).clickMenuItem(android.R.id.home);
        // Leaving the list returns OK, and that result makes the pre-match screen build a new
        // adapter.
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        Object antes = tarjetas.getAdapter();
        shadowOf(pre).receiveResult(lista.getIntent(), Activity.RESULT_OK, null);
        // A different adapter object is taken as the sign of the reload.
        esperar(() -> tarjetas.getAdapter() != antes);
    }
}

/*
 * Drives the minute-by-minute screens of a match under Robolectric, against the server that
 * ConServidor supplies, and seeds and reads that server's per-match "minuto_minuto" array
 * directly. An entry is added through a chain of screens: minute list, team card, player list,
 * incident grid, an optional second-player picker, then the editor. Each step is opened with
 * abrirSiguiente from the activity that the previous step started, so the steps only work in that
 * order. Results between activities are passed by hand with receiveResult, so a test decides when
 * a caller sees its child's outcome.
 */
package com.elneto.app;

import static com.elneto.app.Pantalla.fila;
import static com.elneto.app.Pantalla.pulsarFila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elneto.app.adaptadores.MinutoAdapter;
import com.elneto.app.adaptadores.PrePartidoAdapter;
import com.elneto.app.fragments.JugadoresMinutoFragment;
import com.elneto.app.fragments.PersonalMinutoFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The minute-by-minute jobs, from the minute card of the pre-match screen on. */
public class MinutoAMinutoTest extends ConServidor {

    // match 101: CB Norte (10, side 1) - CB Sur (11, side 2), by teams; match 103: two single players
    private static final int PARTIDO = 101, INDIVIDUAL = 103;

    @Before
    public void sesion() {
        // Runs before each test, so every test starts with a signed-in session.
        iniciarSesion();
    }

    @Test
    public void elRegistroAgrupaPorParcialYPoneCadaEquipoEnSuLado() {
        // Seeds three entries straight into the server's array before the screen opens, so the
        // first load returns them: two in partial 501, one per team, and a two-player entry in
        // partial 502.
        JsonArray m = minutos(PARTIDO);
        m.add(entrada(901, 31, 201, 0, 10, 501, 3, 20, "Tras rebote"));
        m.add(entrada(902, 32, 211, 0, 11, 501, 7, 0, ""));
        m.add(entrada(903, 33, 212, 213, 11, 502, 12, 5, ""));

        MinutoActivity minuto = abrirMinuto(PARTIDO);
        assertEquals("CB Norte", textoDe(minuto.findViewById(R.id.tv_equipo1)));
        assertEquals("CB Sur", textoDe(minuto.findViewById(R.id.tv_equipo2)));

        ListView listado = minuto.findViewById(R.id.listado);
        MinutoAdapter adapter = (MinutoAdapter) listado.getAdapter();
        // Three entries in two partials give seven rows: a header per partial, the entries under
        // their headers, and further rows down to the separator checked at position 6.
        assertEquals(7, adapter.getCount());
        assertEquals("1º cuarto", textoDe(fila(listado, 0).findViewById(R.id.nombre)));
        // The row type follows the entry's team: team 10's entry takes the first-side type and
        // team 11's the second-side type, while a non-zero jugador_2_id selects the two-player
        // variant.
        assertEquals(MinutoAdapter.TYPE_ORDEN_1, adapter.getItemViewType(1));
        View fila = fila(listado, 1);
        // The timestamp joins minute and second as given, without padding: minute 3 and second 20
        // give "3 m 20 s".
        assertEquals("3 m 20 s", textoDe(fila.findViewById(R.id.timestamp)));
        assertEquals("4. Hugo Martín", textoDe(fila.findViewById(R.id.nombre)));
        assertEquals("Canasta", textoDe(fila.findViewById(R.id.incidencia)));
        // The description icon shows for the entry with a non-empty description; the entry at row
        // 2 has an empty one, so its icon is gone.
        assertEquals(View.VISIBLE, fila.findViewById(R.id.imagen_descripcion).getVisibility());
        // The second-name field stays hidden when jugador_2_id is 0.
        assertEquals(View.GONE, fila.findViewById(R.id.nombre2).getVisibility());
        assertEquals(MinutoAdapter.TYPE_ORDEN_2, adapter.getItemViewType(2));
        assertEquals(View.GONE, fila(listado, 2).findViewById(R.id.imagen_descripcion).getVisibility());
        assertEquals("2º cuarto", textoDe(fila(listado, 3).findViewById(R.id.nombre)));
        // Row 4 holds entry 903, with its first and second player in nombre and nombre2.
        assertEquals(MinutoAdapter.TYPE_2_PLAYERS_ORDEN_2, adapter.getItemViewType(4));
        assertEquals("8. Raúl Peña", textoDe(fila(listado, 4).findViewById(R.id.nombre)));
        assertEquals("11. Óscar Gil", textoDe(fila(listado, 4).findViewById(R.id.nombre2)));
        assertEquals(MinutoAdapter.TYPE_SEPARATOR, adapter.getItemViewType(6));

        // an entry without a description opens nothing; one with it shows it
        Dialog antes = ShadowDialog.getLatestDialog();
        // Comparing the latest dialog before and after the click shows that no new dialog was
        // created.
        listado.performItemClick(fila(listado, 2), 2, 2);
        assertSame(antes, ShadowDialog.getLatestDialog());
        listado.performItemClick(fila(listado, 1), 1, 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Tras rebote", textoDe(popup.findViewById(R.id.mensaje_popup)));
        popup.findViewById(R.id.si).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void anadirUnaEntradaDeJugador() {
        // Blanks the avatar of the seventh player in the server's list, so that one squad row has
        // no photo for the recycled-row check below.
        servidor.estado().getAsJsonArray("jugadores").get(6).getAsJsonObject().addProperty("avatar", "");
        MinutoActivity minuto = abrirMinuto(PARTIDO);
        minuto.findViewById(R.id.btAnadir).performClick();
        EquiposMinutoActivity equipos = abrirSiguiente(minuto);
        assertEquals("CB Norte", textoDe(equipos.findViewById(R.id.nombre_eq_1)));
        equipos.findViewById(R.id.bt_equipo_2).performClick();

        JugadoresMinutoActivity jugadores = abrirSiguiente(equipos);
        // The player screen takes the chosen team's name as its title and has two tabs, each a
        // fragment with its own list.
        assertEquals("CB Sur", jugadores.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, jugadores.findViewById(R.id.sliding_tabs).getVisibility());
        ListView personal = lista(jugadores, PersonalMinutoFragment.class);
        assertEquals(2, personal.getCount());
        ListView plantilla = lista(jugadores, JugadoresMinutoFragment.class);
        View dani = fila(plantilla, 0);
        assertEquals("5. Dani Castro", textoDe(dani.findViewById(R.id.nombre_jugador)));
        // Dani's photo, then his row reused for Raúl, who has none: the placeholder again
        esperar(() -> Pantalla.imagen(dani.findViewById(R.id.avatar_jugador)) != R.drawable.ic_empty_jugador);
        // Passing the first row as the convert view makes the adapter reuse it for row 1, the way
        // a scrolling list does.
        View raul = plantilla.getAdapter().getView(1, dani, plantilla);
        esperar(() -> Pantalla.imagen(raul.findViewById(R.id.avatar_jugador)) == R.drawable.ic_empty_jugador);
        pulsarFila(plantilla, 0);

        IncidenciasMinutoActivity incidencias = abrirSiguiente(jugadores);
        assertEquals("Dani Castro", incidencias.getSupportActionBar().getTitle());
        pulsarFila(incidencias.findViewById(R.id.grid), 1); // Falta personal, with reasons

        EditarMinutoActivity editar = abrirSiguiente(incidencias);
        assertEquals("Falta personal", editar.getSupportActionBar().getTitle());
        EditText etMinuto = editar.findViewById(R.id.et_minuto);
        // Typing 11 and then one minute increment gives 12; after the two second increments, the
        // saved entry has second 1, as checked after saving.
        etMinuto.setText("11");
        editar.findViewById(R.id.bt_sumar_min).performClick();
        editar.findViewById(R.id.bt_sumar_sec).performClick();
        editar.findViewById(R.id.bt_sumar_sec).performClick();
        assertEquals("12", etMinuto.getText().toString());

        // the reason picked goes into the description, and the list goes back to "Seleccionar"
        Spinner motivos = editar.findViewById(R.id.spinner_motivos);
        // The reasons block shows because this incident type has reasons, unlike the type in the
        // last test.
        assertEquals(View.VISIBLE, editar.findViewById(R.id.layout_motivos).getVisibility());
        assertEquals("Seleccionar", motivos.getItemAtPosition(0));
        // Position 2 is a reason: picking it copies its text into the description, and the spinner
        // then goes back to position 0.
        motivos.setSelection(2);
        esperar(() -> "Carga".equals(textoDe(editar.findViewById(R.id.et_descripcion))));
        assertEquals(0, motivos.getSelectedItemPosition());

        // no partial chosen: a toast, and nothing sent
        editar.findViewById(R.id.bt_guardar).performClick();
        // Without a partial the save stops at the toast: no activity starts and the server array
        // stays empty.
        assertEquals("Selecciona un parcial", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editar).getNextStartedActivity());
        assertEquals(0, minutos(PARTIDO).size());

        // Position 1 of the partials list saves as result 502, which the minute list shows under
        // the second quarter header.
        parcial(editar, 1);
        editar.findViewById(R.id.bt_guardar).performClick();
        // Saving is asynchronous, so the test waits until the next screen has started before it
        // reads the stored entry.
        esperar(() -> shadowOf(editar).peekNextStartedActivity() != null);
        JsonObject guardada = minutos(PARTIDO).get(0).getAsJsonObject();
        // The stored entry joins the choices of every step: player 211 from the squad row, type 32
        // from the grid, partial 502, and the editor's time and description.
        assertEquals(211, guardada.get("jugador_id").getAsInt());
        assertEquals(32, guardada.get("tipo_incidencia_id").getAsInt());
        assertEquals(502, guardada.get("resultado_id").getAsInt());
        assertEquals(12, guardada.get("minuto").getAsInt());
        assertEquals(1, guardada.get("segundo").getAsInt());
        assertEquals("Carga", guardada.get("descripcion").getAsString());

        // Saving starts a new minute screen, and that screen loads its list from the server again.
        MinutoActivity despues = abrirSiguiente(editar);
        ListView listado = cargado(despues);
        assertEquals("2º cuarto", textoDe(fila(listado, 0).findViewById(R.id.nombre)));
        // The entry belongs to team 11, so it shows on the second side.
        assertEquals(MinutoAdapter.TYPE_ORDEN_2, listado.getAdapter().getItemViewType(1));
        assertEquals("5. Dani Castro", textoDe(fila(listado, 1).findViewById(R.id.nombre)));
        assertEquals("12 m 1 s", textoDe(fila(listado, 1).findViewById(R.id.timestamp)));
    }

    @Test
    public void anadirUnaEntradaConSegundoJugador() {
        MinutoActivity minuto = abrirMinuto(PARTIDO);
        minuto.findViewById(R.id.btAnadir).performClick();
        EquiposMinutoActivity equipos = abrirSiguiente(minuto);
        // This time team 1 is chosen, so the saved entry lands on the first side.
        equipos.findViewById(R.id.bt_equipo_1).performClick();
        JugadoresMinutoActivity jugadores = abrirSiguiente(equipos);
        pulsarFila(lista(jugadores, JugadoresMinutoFragment.class), 0); // Hugo Martín
        IncidenciasMinutoActivity incidencias = abrirSiguiente(jugadores);
        pulsarFila(incidencias.findViewById(R.id.grid), 2); // Cambio, with a second player

        // The picker's starting intent is kept, so both results below can be sent back as answers
        // to it.
        PickSecondPlayerActivity elegir = abrirSiguiente(incidencias);
        Intent pedido = elegir.getIntent();
        // going back from the picker leaves the incident types as they were
        shadowOf(incidencias).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(incidencias).getNextStartedActivity());

        ListView companeros = elegir.findViewById(R.id.listado);
        // Row 2 of the picker is player 203, the id saved below as jugador_2_id.
        assertEquals("10. Iker Prieto", textoDe(fila(companeros, 2).findViewById(R.id.nombre_jugador)));
        pulsarFila(companeros, 2);
        // Picking a row finishes the picker with a result, which is then forwarded by hand to the
        // incident screen.
        assertTrue(elegir.isFinishing());
        shadowOf(incidencias).receiveResult(pedido, shadowOf(elegir).getResultCode(), shadowOf(elegir).getResultIntent());

        // The incident screen goes on to the editor only once it gets the picked player.
        EditarMinutoActivity editar = abrirSiguiente(incidencias);
        assertEquals("Cambio", editar.getSupportActionBar().getTitle());
        parcial(editar, 0);
        editar.findViewById(R.id.bt_guardar).performClick();
        // Waits for the single new entry to appear before reading its second player id.
        esperar(() -> minutos(PARTIDO).size() == 1);
        assertEquals(203, minutos(PARTIDO).get(0).getAsJsonObject().get("jugador_2_id").getAsInt());

        esperar(() -> shadowOf(editar).peekNextStartedActivity() != null);
        ListView listado = cargado(abrirSiguiente(editar));
        // With a second player on team 10, the row takes the two-player first-side type and fills
        // both name fields.
        assertEquals(MinutoAdapter.TYPE_2_PLAYERS_ORDEN_1, listado.getAdapter().getItemViewType(1));
        assertEquals("4. Hugo Martín", textoDe(fila(listado, 1).findViewById(R.id.nombre)));
        assertEquals("10. Iker Prieto", textoDe(fila(listado, 1).findViewById(R.id.nombre2)));
    }

    @Test
    public void enUnPartidoIndividualLaTarjetaLlevaDirectaALasIncidencias() throws Exception {
        MinutoActivity minuto = abrirMinuto(INDIVIDUAL);
        // team 2's card follows team 2's competition type, not team 1's
        AppMileyenda.getInstance().getDatosPrepartido(INDIVIDUAL).getJSONObject("equipo_1").put("tipo_competicion", 2);
        minuto.findViewById(R.id.btAnadir).performClick();
        EquiposMinutoActivity equipos = abrirSiguiente(minuto);
        equipos.findViewById(R.id.bt_equipo_2).performClick();

        IncidenciasMinutoActivity incidencias = abrirSiguiente(equipos);
        // With no player to choose, the incident screen's title is the single player's name.
        assertEquals("Elena Gil", incidencias.getSupportActionBar().getTitle());
        pulsarFila(incidencias.findViewById(R.id.grid), 0); // Break
        EditarMinutoActivity editar = abrirSiguiente(incidencias);
        parcial(editar, 1);
        editar.findViewById(R.id.bt_guardar).performClick();
        // The match already holds one entry, so the new one is the second, at index 1.
        esperar(() -> minutos(INDIVIDUAL).size() == 2);
        JsonObject guardada = minutos(INDIVIDUAL).get(1).getAsJsonObject();
        // Player 232, team 21 and partial 512 all come from the individual match's second side,
        // without a player screen.
        assertEquals(232, guardada.get("jugador_id").getAsInt());
        assertEquals(21, guardada.get("equipo_id").getAsInt());
        assertEquals(512, guardada.get("resultado_id").getAsInt());
    }

    @Test
    public void borrarUnaEntradaYVolverAlPrepartido() {
        // Opened with the same extras the pre-match list passes, with competition type 1.
        PrePartidoActivity prepartido = abrir(new Intent(RuntimeEnvironment.getApplication(), PrePartidoActivity.class)
                .putExtra("partido_id", INDIVIDUAL).putExtra("tipo_competicion", 1));
        ListView tarjetas = prepartido.findViewById(R.id.lista_prepartido);
        esperar(() -> tarjetas.getAdapter() != null);
        // The minute card reads "Completado" while the match has an entry, and "Pendiente" once it
        // has none, as checked at the end.
        assertEquals("Completado", tarjetaMinuto(tarjetas));
        pulsarFila(tarjetas, posicionTarjetaMinuto(tarjetas));
        MinutoActivity minuto = abrirSiguiente(prepartido);
        ListView listado = cargado(minuto);

        AdapterView.OnItemLongClickListener pulsacionLarga = listado.getOnItemLongClickListener();
        // A long press on a header returns false, so the press is not consumed; on an entry it
        // returns true and asks whether to delete.
        assertFalse(pulsacionLarga.onItemLongClick(listado, fila(listado, 0), 0, 0)); // a header
        assertTrue(pulsacionLarga.onItemLongClick(listado, fila(listado, 1), 1, 1));
        Dialog pregunta = ShadowDialog.getLatestDialog();
        assertEquals("¿Eliminar esta entrada?", textoDe(pregunta.findViewById(R.id.titulo_popup)));
        // Answering no closes the question and keeps the entry on the server.
        pregunta.findViewById(R.id.no).performClick();
        assertFalse(pregunta.isShowing());
        assertEquals(1, minutos(INDIVIDUAL).size());

        pulsacionLarga.onItemLongClick(listado, fila(listado, 1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        // After yes, the entry is deleted on the server and the list reloads, visible and empty,
        // so all three conditions are awaited together.
        esperar(() -> minutos(INDIVIDUAL).size() == 0 && listado.getVisibility() == View.VISIBLE
                && listado.getAdapter().getCount() == 0);

        // leaving clears the cached match data, and the pre-match screen reloads on the result
        shadowOf(minuto).clickMenuItem(android.R.id.home);
        // Going home finishes the screen and drops the cached pre-match data for this match.
        assertTrue(minuto.isFinishing());
        assertNull(AppMileyenda.getInstance().getDatosPrepartido(INDIVIDUAL));
        // The finished screen's result is forwarded by hand, and the pre-match screen then reloads
        // its cards.
        shadowOf(prepartido).receiveResult(minuto.getIntent(), shadowOf(minuto).getResultCode(), null);
        esperar(() -> "Pendiente".equals(tarjetaMinuto(tarjetas)));
    }

    @Test
    public void elEditorNoBajaDeCeroYSoloMuestraMotivosSiElTipoLosTiene() {
        // Opening the minute screen first fills the match's cached pre-match data, as it is when
        // the editor is reached through the app.
        abrirMinuto(PARTIDO);
        // The extras are the ones the incident screen passes: match, player, team, and a type
        // without reasons.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditarMinutoActivity.class)
                .putExtra("partido_id", PARTIDO).putExtra("jugador_id", 201).putExtra("equipo_id", 10)
                .putExtra("tipoincidencia_id", 31).putExtra("tipoincidencia_nombre", "Canasta");
        EditarMinutoActivity editar = abrir(intent);
        assertEquals(View.GONE, editar.findViewById(R.id.layout_motivos).getVisibility());
        // Each triple runs the same check on the minute field and then on the second field: field,
        // plus button, minus button.
        for (int[] ids : new int[][]{{R.id.et_minuto, R.id.bt_sumar_min, R.id.bt_restar_min},
                {R.id.et_segundo, R.id.bt_sumar_sec, R.id.bt_restar_sec}}) {
            View mas = editar.findViewById(ids[1]), menos = editar.findViewById(ids[2]);
            // From 0, two minus clicks still show 0, so the counter stops at zero; then 0 + 1 + 1
            // − 1 gives 1.
            menos.performClick();
            assertEquals("0", textoDe(editar.findViewById(ids[0])));
            menos.performClick();
            assertEquals("0", textoDe(editar.findViewById(ids[0])));
            mas.performClick();
            mas.performClick();
            menos.performClick();
            assertEquals("1", textoDe(editar.findViewById(ids[0])));
        }
    }

    // ---- helpers

    /** Opens the minute screen as the pre-match screen's minute card does, and waits for its list. */
    private MinutoActivity abrirMinuto(int partido) {
        MinutoActivity minuto = abrir(new Intent(RuntimeEnvironment.getApplication(), MinutoActivity.class)
                .putExtra("partido_id", partido));
        // Waits first for the list and then for the cache, so it returns only once both are ready.
        cargado(minuto);
        esperar(() -> AppMileyenda.getInstance().getDatosPrepartido(partido) != null);
        return minuto;
    }

    /**
     * Waits until the minute list is visible and has an adapter, which the tests take as the end
     * of its load; used for the first opening and for screens started after saving.
     */
    private ListView cargado(MinutoActivity minuto) {
        ListView listado = minuto.findViewById(R.id.listado);
        esperar(() -> listado.getVisibility() == View.VISIBLE && listado.getAdapter() != null);
        return listado;
    }

    /**
     * Waits until both tab fragments exist, then returns the list of the one with the given class;
     * if none matches, the test fails with the class name.
     */
    private ListView lista(JugadoresMinutoActivity activity, Class<? extends Fragment> clase) {
        esperar(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (clase.isInstance(f))
                return f.getView().findViewById(R.id.listado);
        throw new AssertionError(clase.getSimpleName());
    }

    /**
     * Scans the pre-match cards by view type and returns the first minute card; with none, the
     * test fails.
     */
    private static int posicionTarjetaMinuto(ListView tarjetas) {
        for (int i = 0; i < tarjetas.getCount(); i++)
            if (tarjetas.getAdapter().getItemViewType(i) == PrePartidoAdapter.TYPE_MINUTO)
                return i;
        throw new AssertionError("no minute card");
    }

    /**
     * The minute card's subtitle carries its state text.
     */
    private static String tarjetaMinuto(ListView tarjetas) {
        return textoDe(fila(tarjetas, posicionTarjetaMinuto(tarjetas)).findViewById(R.id.subtitulo));
    }

    /**
     * Clicks the partial at that adapter position in the editor's list of partials; position 0 is
     * the first.
     */
    private static void parcial(EditarMinutoActivity editar, int posicion) {
        RecyclerView parciales = editar.findViewById(R.id.parciales_recyclerview);
        parciales.findViewHolderForAdapterPosition(posicion).itemView.performClick();
    }


    private static String textoDe(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the server state's live array for the match, so saves and deletes show up at once.
     */
    private static JsonArray minutos(int partido) {
        return partido(partido).getAsJsonArray("minuto_minuto");
    }

    /**
     * Builds an entry with the server's field names; parcial goes into resultado_id, and a
     * jugador2 of 0 gives a one-player row, as entries 901 and 902 show.
     */
    private static JsonObject entrada(int id, int tipo, int jugador, int jugador2, int equipo, int parcial, int minuto, int segundo,
            String descripcion) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("tipo_incidencia_id", tipo);
        e.addProperty("jugador_id", jugador);
        e.addProperty("jugador_2_id", jugador2);
        e.addProperty("equipo_id", equipo);
        e.addProperty("resultado_id", parcial);
        e.addProperty("minuto", minuto);
        e.addProperty("segundo", segundo);
        e.addProperty("descripcion", descripcion);
        return e;
    }
}

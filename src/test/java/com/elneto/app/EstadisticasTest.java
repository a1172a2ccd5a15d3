/*
 * Drives the statistics screen of match 101 from start to finish. Each test signs in, opens the
 * pre-match screen with the extras the pending list passes, and presses its statistics card to
 * reach EstadisticasActivity. It then waits until the fragment's table has rows. Edits go through
 * a per-row dialog whose + and - buttons and play/attend checkbox are pressed. Each test then
 * polls the server's in-memory match data until the saved values appear, and reads the redrawn
 * row. The static helpers are package-visible so other tests can reuse the pre-match opening and
 * the card lookup.
 */
package com.elneto.app;

import static com.elneto.app.PartidoDetalleTest.pagina;
import static com.elneto.app.PartidoDetalleTest.partido;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elneto.app.fragments.EstadisticasPartidoFragment;
import com.elneto.app.fragments.PersonalPartidoFragment;
import com.elneto.app.utiles.AppFlavor;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Player and staff statistics from the pre-match card, importing from them. */
@Config(qualifiers = "es")
public class EstadisticasTest extends ConServidor {

    /** The pre-match screen of pending match 101 (by teams), as the pending list opens it. */
    static PrePartidoActivity abrirPrePartido(ConServidor test) {
        // abrir reads the activity class from the intent's component, which this Intent
        // constructor sets, so the extras are all the screen receives, as from the pending list.
        return test.abrir(new Intent(RuntimeEnvironment.getApplication(), PrePartidoActivity.class)
                .putExtra("partido_id", 101).putExtra("torneo_id", "1").putExtra("tipo_competicion", 2)
                .putExtra("puede_importar", true).putExtra("puede_aplazar", true).putExtra("puede_finalizar", true));
    }

    /** The timeline card of that view type (6 statistics, 8 team statistics). */
    static int tarjeta(ConServidor test, PrePartidoActivity pre, int tipo) {
        // The list fills asynchronously, so the search below waits for the adapter and for more
        // than eight rows; cards added after the first draw are then counted too.
        ListView lista = pre.findViewById(R.id.lista_prepartido);
        test.esperar(() -> lista.getAdapter() != null && lista.getCount() > 8);
        // Returns the first position whose view type equals tipo; for example, tipo 6 finds the
        // card that abrirEstadisticas presses.
        for (int i = 0; i < lista.getCount(); i++)
            if (lista.getAdapter().getItemViewType(i) == tipo)
                return i;
        // Throwing AssertionError reports a missing card as a test failure instead of returning an
        // index that would press the wrong row.
        throw new AssertionError("no card " + tipo);
    }

    private EstadisticasActivity abrirEstadisticas(PrePartidoActivity pre) {
        // Pressing the card only records a started intent under Robolectric, so abrirSiguiente
        // builds the statistics activity from the intent the pre-match screen started.
        Pantalla.pulsarFila(pre.findViewById(R.id.lista_prepartido), tarjeta(this, pre, 6));
        return abrirSiguiente(pre);
    }

    /** The table of a page once loaded: its rows, the header first. */
    private TableLayout tabla(FragmentActivity actividad, Class<? extends Fragment> clase) {
        // Polls until the fragment's page exists and its table holds at least the header row. The
        // page is looked up again on every pass because it may not be attached on the first one.
        esperar(() -> pagina(actividad, clase) != null && ((TableLayout) pagina(actividad, clase).findViewById(R.id.tabla)).getChildCount() > 0);
        return pagina(actividad, clase).findViewById(R.id.tabla);
    }

    /** The texts of a table row, a "x"/"o" for its checkbox. */
    static List<String> celdas(TableLayout tabla, int fila) {
        // Each cell is read by its type: a CheckBox becomes "x" when checked and "o" when not, and
        // every other child is cast to TextView, so any other view type in a row would throw
        // ClassCastException.
        List<String> celdas = new ArrayList<>();
        TableRow row = (TableRow) tabla.getChildAt(fila);
        for (int i = 0; i < row.getChildCount(); i++)
            celdas.add(row.getChildAt(i) instanceof CheckBox ? (((CheckBox) row.getChildAt(i)).isChecked() ? "x" : "o")
                    : ((TextView) row.getChildAt(i)).getText().toString());
        return celdas;
    }

    /** Presses + or - on row i of the statistics dialog's list. */
    static void pulsar(Dialog dialogo, int i, int boton, int veces) {
        // The row view is fetched once and its button is clicked veces times; for example, veces 3
        // with bt_sumar gives three presses on the same row.
        ListView lista = dialogo.findViewById(R.id.listado_estadisticas);
        View fila = Pantalla.fila(lista, i);
        for (int n = 0; n < veces; n++)
            fila.findViewById(boton).performClick();
    }

    static JsonObject valores(int partido, int persona) {
        // The server keys statistics by the person id as a string; the result is null until a save
        // has reached the server, which is what the tests poll on.
        return partido(partido).getAsJsonObject("estadisticas").getAsJsonObject(String.valueOf(persona));
    }

    /**
     * Edits the row in position 4 of team 1: three + presses on the first statistic, then two +
     * and one - on the third, ticks the play box, saves, and checks the server data and the
     * redrawn row.
     */
    @Test
    public void lasEstadisticasDeUnJugadorSeEditanYGuardan() {
        iniciarSesion();
        PrePartidoActivity pre = abrirPrePartido(this);
        EstadisticasActivity estadisticas = abrirEstadisticas(pre);
        TableLayout tabla = tabla(estadisticas, EstadisticasPartidoFragment.class);
        assertEquals(Arrays.asList("Juega", "Jugador", "PUNTOS", "TRIPLES", "FALTAS"), celdas(tabla, 0));
        // Row 4 is a player with no values yet, shown as dashes, and the checkbox column reads
        // "o".
        assertEquals(Arrays.asList("o", "12. Marc Vidal", "-", "-", "-"), celdas(tabla, 4));

        // the other team's button shows its players, and the header the legend of the columns
        pagina(estadisticas, EstadisticasPartidoFragment.class).findViewById(R.id.bt_estadisticas_equipo2).performClick();
        // The same TableLayout instance is refilled for the other team, so the reference taken
        // earlier still shows the current rows.
        assertEquals("5. Dani Castro", celdas(tabla, 1).get(1));
        // Clicking the header row opens the legend dialog; its row 1 describes the second
        // statistic column.
        tabla.getChildAt(0).performClick();
        ListView leyenda = ShadowDialog.getLatestDialog().findViewById(R.id.listado_incidencias);
        assertEquals("TRI", ((TextView) Pantalla.fila(leyenda, 1).findViewById(R.id.abreviacion_incidencia)).getText().toString());
        assertEquals("Triples", ((TextView) Pantalla.fila(leyenda, 1).findViewById(R.id.nombre_incidencia)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.cerrar_info_incidencias).performClick();
        // Switching back to team 1 makes row 4 the edited player again before the dialog is
        // opened.
        pagina(estadisticas, EstadisticasPartidoFragment.class).findViewById(R.id.bt_estadisticas_equipo1).performClick();

        tabla.getChildAt(4).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("12. Marc Vidal", ((TextView) dialogo.findViewById(R.id.nombre_jugador)).getText().toString());
        pulsar(dialogo, 0, R.id.bt_sumar, 3);
        pulsar(dialogo, 2, R.id.bt_sumar, 2);
        pulsar(dialogo, 2, R.id.bt_restar, 1);
        dialogo.findViewById(R.id.check_juega_asiste).performClick();
        dialogo.findViewById(R.id.guardar).performClick();
        // Waits both for the values to reach the server and for the dialog to close, so the table
        // has been redrawn before it is read.
        esperar(() -> valores(101, 204) != null && !ShadowDialog.getLatestDialog().isShowing());

        // Values are stored as strings keyed by statistic id, and the comparison is made on the
        // JSON text, so the key order is fixed as well.
        assertEquals("{\"12\":\"2\",\"14\":\"0\"}", valores(101, 204).toString());
        // Ticking the checkbox is saved into person 204's call-up entry as juega 1.
        assertEquals(1, partido(101).getAsJsonObject("convocatoria").getAsJsonObject("204").get("juega").getAsInt());
        assertEquals(Arrays.asList("x", "12. Marc Vidal", "2", "-", "0"), celdas(tabla, 4));
        // the pre-match screen reloads on the result the page set, and the card reads done
        assertEquals(205, shadowOf(estadisticas).getResultCode());
        shadowOf(pre).receiveResult(shadowOf(pre).getNextStartedActivityForResult().intent, 205, null);
        ListView timeline = pre.findViewById(R.id.lista_prepartido);
        // The card's position is looked up again on each poll because the reload rebuilds the
        // list.
        esperar(() -> pre.getString(R.string.completado).equals(((TextView) Pantalla.fila(timeline, tarjeta(this, pre, 6))
                .findViewById(R.id.subtitulo)).getText().toString()));
    }

    @Test
    public void unEnvioSinConexionNoSeDaPorGuardado() throws Exception {
        iniciarSesion();
        EstadisticasActivity estadisticas = abrirEstadisticas(abrirPrePartido(this));
        TableLayout tabla = tabla(estadisticas, EstadisticasPartidoFragment.class);
        tabla.getChildAt(4).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        pulsar(dialogo, 0, R.id.bt_sumar, 3);
        // The connection is cut only after the dialog has been filled, so only the save itself
        // fails to connect.
        sinConexion();
        dialogo.findViewById(R.id.guardar).performClick();
        // Only the dialog closing is awaited; no server state changes, so there is nothing else to
        // poll.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The row keeps its old values and the result stays RESULT_CANCELED, which tells the
        // pre-match screen not to count the edit.
        assertEquals(Arrays.asList("o", "12. Marc Vidal", "-", "-", "-"), celdas(tabla, 4));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(estadisticas).getResultCode());
    }

    @Test
    public void lasEstadisticasDelPersonalSeEditanYGuardan() {
        iniciarSesion();
        EstadisticasActivity estadisticas = abrirEstadisticas(abrirPrePartido(this));
        // The tab strip's first child holds one view per tab; the default flavour shows two pages,
        // for players and for staff.
        assertEquals(2, ((ViewGroup) ((ViewGroup) estadisticas.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount());
        TableLayout tabla = tabla(estadisticas, PersonalPartidoFragment.class);
        assertEquals(Arrays.asList("Asiste", "Jugador", "TÉCNICAS"), celdas(tabla, 0));
        assertEquals(Arrays.asList("x", "Javier Moreno", "-"), celdas(tabla, 1));
        // who does not attend sends the attendance alone, without the values
        tabla.getChildAt(1).performClick();
        pulsar(ShadowDialog.getLatestDialog(), 0, R.id.bt_sumar, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.check_juega_asiste).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.guardar).performClick();
        esperar(() -> valores(101, 251) != null);
        // Unticking attendance stores an empty object even though + was pressed twice, while the
        // call-up entry gets asistencia 0.
        assertEquals("{}", valores(101, 251).toString());
        assertEquals(0, partido(101).getAsJsonObject("convocatoria").getAsJsonObject("251").get("asistencia").getAsInt());
        // The checkbox column is redrawn only after the send completes, hence the wait.
        esperar(() -> "o".equals(celdas(tabla, 1).get(0)));

        pagina(estadisticas, PersonalPartidoFragment.class).findViewById(R.id.bt_estadisticas_equipo2).performClick();
        // The second team's staff table has the header plus two rows.
        assertEquals(3, tabla.getChildCount());
        assertEquals("Nuria Vega", celdas(tabla, 2).get(1));

        tabla.getChildAt(2).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // For staff rows, the dialog's checkbox reads Asiste, matching the header of this table.
        assertEquals("Asiste", ((TextView) dialogo.findViewById(R.id.check_juega_asiste)).getText().toString());
        pulsar(dialogo, 0, R.id.bt_sumar, 2);
        dialogo.findViewById(R.id.guardar).performClick();
        esperar(() -> valores(101, 262) != null);
        // The stored JSON fixes the value under a single statistic id for two + presses.
        assertEquals("{\"21\":\"1\"}", valores(101, 262).toString());
        esperar(() -> "1".equals(celdas(tabla, 2).get(2)));
        // After the redraw the name check confirms that the row still belongs to the same person.
        assertEquals("Nuria Vega", celdas(tabla, 2).get(1));
    }

    /**
     * The import card starts its activity for result with the selected team's id and name, which
     * is why team 2 is selected first.
     */
    @Test
    public void laTarjetaDeImportarAbreLaImportacionDelEquipoYRecargaConElImportado() {
        iniciarSesion();
        EstadisticasActivity estadisticas = abrirEstadisticas(abrirPrePartido(this));
        TableLayout tabla = tabla(estadisticas, EstadisticasPartidoFragment.class);
        View pagina = pagina(estadisticas, EstadisticasPartidoFragment.class);
        assertEquals(View.VISIBLE, pagina.findViewById(R.id.cardview_importar_jugador).getVisibility());
        pagina.findViewById(R.id.bt_estadisticas_equipo2).performClick();
        pagina.findViewById(R.id.cardview_importar_jugador).performClick();

        // peek leaves the intent queued, so abrirSiguiente can still take it afterwards.
        Intent pedido = shadowOf(estadisticas).peekNextStartedActivityForResult().intent;
        assertEquals(11, pedido.getIntExtra("equipo_id", 0));
        assertEquals("CB Sur", pedido.getStringExtra("equipo_nombre"));
        ImportarJugadorActivity importar = abrirSiguiente(estadisticas);
        ((TextView) importar.findViewById(R.id.search_src_text)).setText("Álex");
        ListView encontrados = importar.findViewById(R.id.listado);
        // Typing into the search field starts the lookup, and the list fills only when the results
        // come back.
        esperar(() -> encontrados.getAdapter() != null && encontrados.getCount() > 0);
        // Picks the last result and confirms on the dialog's yes button; the import screen
        // finishes once the import is done.
        Pantalla.pulsarFila(encontrados, encontrados.getCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        esperar(importar::isFinishing);

        // The import screen's own result code is delivered by hand with the original request
        // intent.
        shadowOf(estadisticas).receiveResult(pedido, shadowOf(importar).getResultCode(), null);
        // the reload draws the team still selected, with the player imported into it
        esperar(() -> tabla.getChildCount() == 5);
        assertEquals("6. Álex Ramos", celdas(tabla, 4).get(1));
    }

    @Test
    public void soloAbreElDialogoQuienAsisteSinSancionYUnFinalizadoNoAbreNada() {
        iniciarSesion();
        // Person 203 is marked absent in the server data before the screen opens, so the first
        // load already carries it.
        partido(101).getAsJsonObject("convocatoria").add("203", objeto("asistencia", 0));
        EstadisticasActivity estadisticas = abrirEstadisticas(abrirPrePartido(this));
        TableLayout tabla = tabla(estadisticas, EstadisticasPartidoFragment.class);
        // The dialog that was latest before any click; later comparisons against it prove that no
        // new dialog opened.
        Dialog antes = ShadowDialog.getLatestDialog();

        // A sanctioned row is refused with a toast and no dialog.
        tabla.getChildAt(2).performClick();
        assertEquals(estadisticas.getString(R.string.jugador_sancionado), ShadowToast.getTextOfLatestToast());
        // A row whose person does not attend is refused with the no_asiste toast.
        tabla.getChildAt(3).performClick();
        assertEquals(estadisticas.getString(R.string.no_asiste), ShadowToast.getTextOfLatestToast());
        assertEquals(antes, ShadowDialog.getLatestDialog());
        // The checkbox of the non-attending row is also disabled, so it cannot be ticked directly.
        assertFalse(((CheckBox) ((TableRow) tabla.getChildAt(3)).getChildAt(0)).isEnabled());

        // a finished match's tables are read only
        Activity detalle = abrir(new Intent(RuntimeEnvironment.getApplication(), PartidoDetalle.class)
                .putExtra("partido_id", 104).putExtra("finalizado", true).putExtra("tipo_competicion", 2));
        // The finished match 104 is opened through PartidoDetalle; both pages must ignore row
        // clicks and hide the import card.
        for (Class<? extends Fragment> clase : Arrays.<Class<? extends Fragment>>asList(EstadisticasPartidoFragment.class, PersonalPartidoFragment.class)) {
            TableLayout leida = tabla((FragmentActivity) detalle, clase);
            assertTrue(leida.getChildCount() > 1);
            leida.getChildAt(1).performClick();
            assertEquals(antes, ShadowDialog.getLatestDialog());
            assertFalse(pagina((FragmentActivity) detalle, clase).findViewById(R.id.cardview_importar_jugador).isShown());
        }
        // The finished match shows its saved values, and a dash marks a statistic without one.
        assertEquals(Arrays.asList("x", "4. Hugo Martín", "24", "3", "-"), celdas(tabla((FragmentActivity) detalle, EstadisticasPartidoFragment.class), 1));
    }

    /**
     * In the FFRM flavour the screen becomes a participation list: one page, no tabs and no import
     * card, and a row click toggles juega directly instead of opening the dialog.
     */
    @Test
    public void enLaVersionBasicaLaFilaAlternaSiJuegaSalvoAUnTitularQueJuega() throws Exception {
        iniciarSesion();
        JsonObject convocatoria = partido(101).getAsJsonObject("convocatoria");
        // Person 201 is set up in the call-up data so that clicking row 1 is refused with the
        // titular_cannot_uncheck toast.
        convocatoria.add("201", objeto("asistencia", 1));
        convocatoria.getAsJsonObject("201").addProperty("asistencia_tipo", 1);
        convocatoria.getAsJsonObject("201").addProperty("juega", 1);
        // sabor overwrites BuildConfig.APP_FLAVOR in place, so it has to be set back afterwards;
        // the finally block and the @After hook both restore REFEREE.
        sabor(AppFlavor.FFRM);
        EstadisticasActivity estadisticas = null;
        try {
            estadisticas = abrirEstadisticas(abrirPrePartido(this));
            assertEquals(estadisticas.getString(R.string.participacion), ((androidx.appcompat.widget.Toolbar) estadisticas.findViewById(R.id.tool_bar_detalles)).getTitle());
            assertEquals(View.GONE, estadisticas.findViewById(R.id.sliding_tabs).getVisibility());
            TableLayout tabla = tabla(estadisticas, EstadisticasPartidoFragment.class);
            assertFalse(pagina(estadisticas, EstadisticasPartidoFragment.class).findViewById(R.id.cardview_importar_jugador).isShown());

            tabla.getChildAt(1).performClick();
            assertEquals(estadisticas.getString(R.string.titular_cannot_uncheck), ShadowToast.getTextOfLatestToast());
            tabla.getChildAt(4).performClick();
            // Two clicks on row 4 send juega 1 and then juega 0 for person 204, and each one is
            // awaited because the sends are asynchronous.
            esperar(() -> convocatoria.has("204") && convocatoria.getAsJsonObject("204").get("juega").getAsInt() == 1);
            esperar(() -> "x".equals(celdas(tabla, 4).get(0)));
            tabla.getChildAt(4).performClick();
            esperar(() -> convocatoria.getAsJsonObject("204").get("juega").getAsInt() == 0);
            // The refused click on row 1 left person 201 still playing.
            assertEquals(1, convocatoria.getAsJsonObject("201").get("juega").getAsInt());
            // only the loading dialogs of the sends, never the statistics one
            assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.guardar));
        } finally {
            // gone before the flavour changes back, which would change its pager's page count
            if (estadisticas != null)
                estadisticas.getWindowManager().removeViewImmediate(estadisticas.getWindow().getDecorView());
            // Restoring here as well returns the flavour before the next test, even when an
            // assertion above failed.
            sabor(AppFlavor.REFEREE);
        }
    }

    /** Builds as another flavour: BuildConfig.APP_FLAVOR is a constant of the build. */

    private static JsonObject objeto(String clave, int valor) {
        // Builds a one-property call-up entry so tests can add people to the server's data before
        // the screen loads it.
        JsonObject o = new JsonObject();
        o.addProperty(clave, valor);
        return o;
    }
}

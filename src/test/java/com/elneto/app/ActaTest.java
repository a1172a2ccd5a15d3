/*
 * Drives the match-report screen end to end against the test server from ConServidor, through
 * Robolectric. Each test first signs in, opens the main screen, taps the first pending match and
 * waits for the pre-match cards. The tests then edit scores, partials and points on ActaActivity
 * and either send them, have them refused or abandon them. After each step they check both the
 * text on screen and what the server's state for match 101 holds. The three fields keep the main
 * screen, its pending list and the pre-match screen, so later steps can feed results back into
 * them and watch the screens reload.
 */
package com.elneto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.app.adaptadores.PrePartidoAdapter;
import com.elneto.app.utiles.AppFlavor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The match report from its card, sent; then the report confirmed. */
@Config(qualifiers = "es")
public class ActaTest extends ConServidor {

    /**
     * Kept so the last sending test can pass the pre-match screen's result back to it and watch
     * the pending list shrink.
     */
    private Principal principal;
    private ListView pendientes;
    private PrePartidoActivity pre;

    /**
     * Every wait below is on an adapter because the lists fill asynchronously; tapping row 0 or a
     * card before its adapter exists would find no row.
     */
    @Before
    public void prePartido() {
        iniciarSesion();
        principal = abrir(new Intent(RuntimeEnvironment.getApplication(), Principal.class));
        pendientes = principal.findViewById(R.id.listado_partidos_pendientes);
        esperar(() -> pendientes.getAdapter() != null);
        Pantalla.pulsarFila(pendientes, 0);
        // abrirSiguiente yields the activity that principal started from the tapped row.
        pre = abrirSiguiente(principal);
        esperar(() -> PrePartidoTest.tarjetas(pre).getAdapter() != null);
    }

    /**
     * Taps the first report card among the pre-match cards and returns once the content view is
     * visible, which is the sign the report's data has loaded.
     */
    private ActaActivity abrirActa() {
        ListView tarjetas = PrePartidoTest.tarjetas(pre);
        Pantalla.pulsarFila(tarjetas, PrePartidoTest.tarjeta(tarjetas, PrePartidoAdapter.TYPE_ACTA, 0));
        ActaActivity acta = abrirSiguiente(pre);
        esperar(() -> acta.findViewById(R.id.contenido).getVisibility() == View.VISIBLE);
        return acta;
    }

    private static String texto(ActaActivity acta, int id) {
        return ((TextView) acta.findViewById(id)).getText().toString();
    }

    @Test
    public void elActaSeEditaSeEnviaYLaTarjetaMuestraElResultado() {
        ActaActivity acta = abrirActa();
        assertEquals("CB Norte", texto(acta, R.id.capitan1));
        assertEquals("CB Sur", texto(acta, R.id.capitan2));
        assertEquals("Puntos", texto(acta, R.id.tipo_puntuacion1));
        assertEquals("2", texto(acta, R.id.puntuacion_ganar));
        // The fixture's four quarters all start at 0 - 0, each with the same time in parentheses.
        assertEquals("1º cuarto: 0 - 0 (18:30)\n2º cuarto: 0 - 0 (18:30)\n3º cuarto: 0 - 0 (18:30)\n4º cuarto: 0 - 0 (18:30)", texto(acta, R.id.parciales));

        ((EditText) acta.findViewById(R.id.puntuacion1)).setText("78");
        ((EditText) acta.findViewById(R.id.puntuacion2)).setText("70");

        // the partials: the first quarter's score, and a set added
        acta.findViewById(R.id.bt_editar_parciales).performClick();
        // The dialog just opened is the latest one; its row 0 is the first quarter.
        Dialog parciales = ShadowDialog.getLatestDialog();
        ListView lista = parciales.findViewById(R.id.listado_resultados);
        ((EditText) Pantalla.fila(lista, 0).findViewById(R.id.puntuacion_set_1)).setText("20");
        parciales.findViewById(R.id.nuevo_set).performClick();
        // Adding a set turns the four quarters into five rows, so the new row sits at index 4.
        assertEquals(5, lista.getCount());
        View nuevo = Pantalla.fila(lista, 4);
        ((EditText) nuevo.findViewById(R.id.nombre)).setText("Prórroga");
        ((EditText) nuevo.findViewById(R.id.puntuacion_set_2)).setText("3");
        parciales.findViewById(R.id.enviar).performClick();
        // After the dialog is sent, the summary's first line carries the new 20, and the added set
        // comes last with no time in parentheses.
        assertTrue(texto(acta, R.id.parciales), texto(acta, R.id.parciales).startsWith("1º cuarto: 20 - 0 (18:30)\n"));
        assertTrue(texto(acta, R.id.parciales), texto(acta, R.id.parciales).endsWith("\nPrórroga: 0 - 3"));

        // the points: + twice and − once on winning; cancel drops, save keeps
        acta.findViewById(R.id.bt_editar_puntuacion).performClick();
        Dialog puntos = ShadowDialog.getLatestDialog();
        puntos.findViewById(R.id.bt_sumar_ganar).performClick();
        // Cancel discards the + just pressed, so the winning points stay at 2.
        puntos.findViewById(R.id.cancelar).performClick();
        assertEquals("2", texto(acta, R.id.puntuacion_ganar));
        acta.findViewById(R.id.bt_editar_puntuacion).performClick();
        puntos = ShadowDialog.getLatestDialog();
        puntos.findViewById(R.id.bt_sumar_ganar).performClick();
        puntos.findViewById(R.id.bt_sumar_ganar).performClick();
        puntos.findViewById(R.id.bt_restar_ganar).performClick();
        for (int i = 0; i < 2; i++)
            puntos.findViewById(R.id.bt_restar_perder).performClick();
        // Traced: winning goes 2 +1 +1 −1 = 3, and the two decrements on losing end at 0.
        puntos.findViewById(R.id.guardar).performClick();
        assertEquals("3", texto(acta, R.id.puntuacion_ganar));
        assertEquals("0", texto(acta, R.id.puntuacion_perder));

        shadowOf(acta).clickMenuItem(R.id.action_enviar);
        // Sending shows a loading dialog; once the activity finishes, that dialog must be closed
        // and the result code must be ACTA_ACTUALIZADA_RESULT.
        Dialog cargando = ShadowDialog.getLatestDialog();
        esperar(acta::isFinishing);
        assertFalse(cargando.isShowing());
        assertEquals(ActaActivity.ACTA_ACTUALIZADA_RESULT, shadowOf(acta).getResultCode());
        JsonObject m = partido(101);
        assertEquals("78", m.get("resultado_1").getAsString());
        assertEquals("70", m.get("resultado_2").getAsString());
        assertEquals("3", m.get("puntos_ganar").getAsString());
        assertEquals("0", m.get("puntos_perder").getAsString());
        JsonArray guardados = m.getAsJsonArray("parciales");
        assertEquals(5, guardados.size());
        assertEquals("20", guardados.get(0).getAsJsonObject().get("puntuacion_1").getAsString());
        // The first partial keeps id 501, so the edit updated the existing partial instead of
        // adding another.
        assertEquals(501, guardados.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals("Prórroga", guardados.get(4).getAsJsonObject().get("nombre").getAsString());

        // back on the pre-match screen the timeline reloads with the result
        ListView tarjetas = PrePartidoTest.tarjetas(pre);
        // receiveResult hands the report's result to the pre-match screen; a new adapter object,
        // compared by identity, shows the timeline reloaded.
        Object antes = tarjetas.getAdapter();
        shadowOf(pre).receiveResult(acta.getIntent(), shadowOf(acta).getResultCode(), null);
        esperar(() -> tarjetas.getAdapter() != antes);
        View tarjeta = Pantalla.fila(tarjetas, PrePartidoTest.tarjeta(tarjetas, PrePartidoAdapter.TYPE_ACTA, 0));
        assertEquals("78 - 70", ((TextView) tarjeta.findViewById(R.id.txt_resultado)).getText().toString());
        assertEquals("Completado", ((TextView) tarjeta.findViewById(R.id.lbl_acta)).getText().toString());
    }

    @Test
    public void unEnvioRechazadoDejaLaPantallaYSalirSinGuardarNoEnviaNada() {
        ActaActivity acta = abrirActa();
        ((EditText) acta.findViewById(R.id.puntuacion1)).setText("78");
        ((EditText) acta.findViewById(R.id.puntuacion2)).setText("70");
        // Emptying the match's referees on the server makes the send fail; the toast carries the
        // refusal text, and the screen stays open.
        JsonArray arbitros = partido(101).remove("arbitros").getAsJsonArray();
        partido(101).add("arbitros", new JsonArray());
        shadowOf(acta).clickMenuItem(R.id.action_enviar);
        Dialog cargando = ShadowDialog.getLatestDialog();
        esperar(() -> !cargando.isShowing());
        assertEquals("No arbitras ese partido", ShadowToast.getTextOfLatestToast());
        assertFalse(acta.isFinishing());
        // The referees are put back so the later save in this test is accepted.
        partido(101).add("arbitros", arbitros);

        // back asks first; leaving without saving sends nothing
        acta.onBackPressed();
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals("Salir sin guardar", ((TextView) aviso.findViewById(R.id.txt_bt_no)).getText().toString());
        aviso.findViewById(R.id.no).performClick();
        assertTrue(acta.isFinishing());
        // Idling the main looper runs any queued work, so a send started by leaving would already
        // have reached the server before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(partido(101).has("resultado_1"));

        // back again on a new report, and "guardar" sends it
        ActaActivity otra = abrirActa();
        ((EditText) otra.findViewById(R.id.puntuacion1)).setText("80");
        ((EditText) otra.findViewById(R.id.puntuacion2)).setText("81");
        otra.onBackPressed();
        // Yes on the back dialog saves, so the server ends with 81 for the second team.
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        esperar(otra::isFinishing);
        assertEquals("81", partido(101).get("resultado_2").getAsString());
    }

    @Test
    public void enviarElActaLaConfirmaYElPartidoDejaLosPendientes() {
        // The confirm button on the pre-match screen sends the whole report; the screen finishes
        // with result code 1000, and the same code is passed back to the main screen.
        pre.findViewById(R.id.bt_envia_acta).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        esperar(pre::isFinishing);
        assertEquals(1000, shadowOf(pre).getResultCode());
        assertTrue(partido(101).get("acta_confirmada").getAsBoolean());
        assertEquals(2, partido(101).get("estado").getAsInt());
        int antes = pendientes.getCount();
        shadowOf(principal).receiveResult(pre.getIntent(), 1000, shadowOf(pre).getResultIntent());
        // Confirming takes the match out of the pending list, so the count drops by exactly one,
        // and the next pending row shows its own round.
        esperar(() -> pendientes.getCount() == antes - 1);
        assertEquals("Cuartos de final", Pantalla.texto(Pantalla.fila(pendientes, 0), R.id.jornada));
    }

    @Test
    public void enLaFederacionElResultadoNoSeEscribeNiSeAnadenSets() throws Exception {
        // Switches to the FFRM flavor; the finally block restores REFEREE so later tests don't run
        // under FFRM.
        sabor(AppFlavor.FFRM);
        try {
            ActaActivity acta = abrirActa();
            EditText resultado = acta.findViewById(R.id.puntuacion1);
            assertFalse(resultado.isEnabled());
            // In this flavor the score field is disabled and shows "-" as its hint.
            assertEquals("-", resultado.getHint().toString());
            acta.findViewById(R.id.bloque_parciales).performClick();
            Dialog parciales = ShadowDialog.getLatestDialog();
            // The partials dialog has no add-set button, and its rows have a disabled name and a
            // hidden result container.
            assertEquals(View.GONE, parciales.findViewById(R.id.nuevo_set).getVisibility());
            View fila = Pantalla.fila((ListView) parciales.findViewById(R.id.listado_resultados), 0);
            assertFalse(fila.findViewById(R.id.nombre).isEnabled());
            assertEquals(View.GONE, fila.findViewById(R.id.result_container).getVisibility());
        } finally {
            sabor(AppFlavor.REFEREE);
        }
    }
}

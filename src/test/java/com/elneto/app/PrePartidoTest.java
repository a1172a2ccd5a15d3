/*
 * Drives the pre-match screen under Robolectric against the test server, then checks what it shows
 * and what the served match data holds afterwards. Each test signs in, opens Principal, taps a
 * pending row and waits for the card list; it then works the cards, dialogs and toolbar menu.
 * prePartido stores the Principal and its pending list in fields, so volver, and any later tap on
 * another pending row, only work after it has run. Cards are found by adapter view type and
 * occurrence through tarjeta, never by absolute position. Postpone and cancel end with the screen
 * finishing with result 1000, which volver hands back to Principal so the pending list can be
 * rechecked.
 */
package com.elneto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elneto.app.adaptadores.PrePartidoAdapter;
import com.elneto.app.utiles.AppFlavor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;


/** The pre-match screen, the referee's attendance, postpone and cancel, the place, the report pages. */
@Config(qualifiers = "es")
public class PrePartidoTest extends ConServidor {

    /**
     * Set by prePartido; volver delivers results to it and tests open further matches from it.
     */
    private Principal principal;
    /**
     * Pending list of the last Principal opened; its rows 0, 1 and 2 are matches 101, 103 and 102.
     */
    private ListView pendientes;

    @Before
    public void sesion() {
        // Runs before every test, so each screen below opens signed in.
        iniciarSesion();
    }



    /** Principal, then a tap on pending match row i (101, 103, 102 by date). */
    private PrePartidoActivity prePartido(int fila) {
        // A new Principal on every call, replacing the fields left by an earlier call.
        principal = abrir(new Intent(RuntimeEnvironment.getApplication(), Principal.class));
        pendientes = principal.findViewById(R.id.listado_partidos_pendientes);
        // The adapter only appears once the list has loaded, and tapping a row before then would
        // find nothing to tap.
        esperar(() -> pendientes.getAdapter() != null);
        Pantalla.pulsarFila(pendientes, fila);
        // Opens the PrePartidoActivity that Principal started from the tapped row.
        PrePartidoActivity pre = abrirSiguiente(principal);
        esperar(() -> tarjetas(pre).getAdapter() != null);
        return pre;
    }

    static ListView tarjetas(PrePartidoActivity pre) {
        return pre.findViewById(R.id.lista_prepartido);
    }

    /** Position of the n-th card of that view type. */
    static int tarjeta(ListView lista, int tipo, int n) {
        // Scans positions in order and counts down n only on matching cards; n-- compares before
        // it decrements, so n = 0 gives the first match. Example with types [separator, referee,
        // referee], tipo referee and n = 1: at i = 1, 1 is not 0 and n becomes 0; at i = 2, 0 ==
        // 0, so it returns 2.
        for (int i = 0; i < lista.getCount(); i++)
            if (lista.getAdapter().getItemViewType(i) == tipo && n-- == 0)
                return i;
        // Fewer than n + 1 cards of that type fail the test at once instead of returning a bad
        // position.
        throw new AssertionError("no card of type " + tipo);
    }

    private static String texto(View vista, int id) {
        // The id must belong to a TextView inside vista, or the cast or the getText call throws.
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    @Test
    public void unPartidoPendienteAbreSuPrePartidoConLasTarjetasPorSecciones() {
        PrePartidoActivity pre = prePartido(0);
        assertEquals("Pabellón Norte", texto(pre.getWindow().getDecorView(), R.id.txt_lugar));
        // Date and time are joined with a dot, and the date is written out in Spanish because of
        // the es qualifier.
        assertEquals("Sábado 9 enero 2027 · 18:30:00", texto(pre.getWindow().getDecorView(), R.id.txt_fecha_hora));
        assertEquals("Jornada 5", pre.getSupportActionBar().getTitle());

        ListView lista = tarjetas(pre);
        String[] secciones = {"Asistencia de árbitros", "Asistencia de equipos", "Acta del partido"};
        // The three section headers come in order, numbered 1 to 3.
        for (int i = 0; i < 3; i++) {
            View cabecera = Pantalla.fila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_SEPARATOR, i));
            assertEquals(String.valueOf(i + 1), texto(cabecera, R.id.numero));
            assertEquals(secciones[i], texto(cabecera, R.id.titulo));
        }
        // The first referee card is the signed-in referee's own and asks for availability; the
        // second belongs to another referee and has its button hidden.
        View propia = Pantalla.fila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_ARBITRO, 0));
        assertEquals("Lucía Romero", texto(propia, R.id.nombre_arbitro));
        assertEquals("Principal", texto(propia, R.id.tipo_arbitro));
        assertEquals("Asistencia sin confirmar", texto(propia, R.id.subtitulo));
        assertEquals("¿Disponible?", texto(propia, R.id.bt_confirmar_arbitro));
        View ajena = Pantalla.fila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_ARBITRO, 1));
        assertEquals("Asistencia confirmada", texto(ajena, R.id.subtitulo));
        assertEquals(View.GONE, ajena.findViewById(R.id.bt_confirmar_arbitro).getVisibility());
        assertEquals("CB Norte", texto(Pantalla.fila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_EQUIPO, 0)), R.id.titulo));
        assertEquals("Jugadores sin confirmar", texto(Pantalla.fila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_EQUIPO, 1)), R.id.subtitulo));
        assertEquals("Pendiente", texto(Pantalla.fila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_ACTA, 0)), R.id.lbl_acta));
        // Four report cards, each identified by its view type and checked by its title.
        int[] tipos = {PrePartidoAdapter.TYPE_MINUTO, PrePartidoAdapter.TYPE_ESTADISTICAS, PrePartidoAdapter.TYPE_OBSERVACIONES,
                PrePartidoAdapter.TYPE_ESTADISTICAS_EQUIPOS};
        String[] titulos = {"Minuto a minuto", "Estadísticas", "Observaciones", "Estadísticas de equipo"};
        for (int i = 0; i < tipos.length; i++)
            assertEquals(titulos[i], texto(Pantalla.fila(lista, tarjeta(lista, tipos[i], 0)), R.id.titulo));
    }

    @Test
    public void laHoraSinFechaSeMuestraSola() {
        // Opened straight with only an id and a time, and no date extra, so the header shows the
        // time on its own.
        PrePartidoActivity pre = abrir(new Intent(RuntimeEnvironment.getApplication(), PrePartidoActivity.class)
                .putExtra("partido_id", 101).putExtra("partido_hora", "18:30:00"));
        assertEquals("18:30:00", texto(pre.getWindow().getDecorView(), R.id.txt_fecha_hora));
    }

    @Test
    public void elArbitroConfirmaSuAsistenciaDesdeSuTarjetaYLaDeOtroNoAbreNada() {
        PrePartidoActivity pre = prePartido(0);
        ListView lista = tarjetas(pre);
        // No new dialog after tapping the other referee's card means that tap did nothing.
        Dialog antes = ShadowDialog.getLatestDialog();
        Pantalla.pulsarFila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_ARBITRO, 1));
        assertSame(antes, ShadowDialog.getLatestDialog());

        // Pass i = 0 answers "no", after which the server stores attendance 2; pass i = 1 answers
        // "yes" and stores 1, hence 2 - i.
        String[] respuestas = {"Asistencia rechazada", "Asistencia confirmada"};
        int[] botones = {R.id.bt_no_ire, R.id.bt_asistire};
        for (int i = 0; i < 2; i++) {
            // The list receives a new adapter when it reloads, so waiting for a different instance
            // shows that the answer has come back.
            Object adapter = lista.getAdapter();
            Pantalla.pulsarFila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_ARBITRO, 0));
            ShadowDialog.getLatestDialog().findViewById(botones[i]).performClick();
            esperar(() -> lista.getAdapter() != adapter);
            assertEquals(2 - i, partido(101).getAsJsonArray("arbitros").get(0).getAsJsonObject().get("asistencia").getAsInt());
            assertEquals(respuestas[i], texto(Pantalla.fila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_ARBITRO, 0)), R.id.subtitulo));
        }
    }

    /** The screen answers its caller; Principal passes the answer to the pending list. */
    private void volver(PrePartidoActivity pre) {
        // Requires prePartido to have set principal; the screen's own intent serves as the request
        // intent.
        esperar(pre::isFinishing);
        assertEquals(1000, shadowOf(pre).getResultCode());
        shadowOf(principal).receiveResult(pre.getIntent(), shadowOf(pre).getResultCode(), shadowOf(pre).getResultIntent());
    }

    /** The menu of the screen's toolbar, once built. */
    static Menu menu(AppCompatActivity activity) {
        // Runs pending main-looper tasks first, so the menu read from the toolbar is up to date.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
    }

    private static JsonObject ultimaObservacion(int partido) {
        JsonArray observaciones = partido(partido).getAsJsonArray("observaciones");
        // Throws if the match has no observations.
        return observaciones.get(observaciones.size() - 1).getAsJsonObject();
    }

    /**
     * Must follow the click that opened the reason dialog; it fills in that dialog and confirms
     * it.
     */
    private static void motivo(String texto) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.et_reason)).setText(texto);
        dialogo.findViewById(R.id.okButton).performClick();
    }

    @Test
    public void aplazarGuardaElMotivoAntesYLaListaMuestraElPartidoAplazado() {
        PrePartidoActivity pre = prePartido(0);
        // a reason the server refuses stops the postponement: the screen stays and says why
        servidor.estado().getAsJsonArray("tipos_observacion").remove(new JsonPrimitive("postponed_reason"));
        shadowOf(pre).clickMenuItem(R.id.action_aplazar);
        motivo("Pista inundada");
        esperar(() -> "Tipo de observación no válido".equals(ShadowToast.getTextOfLatestToast()));
        // The refused request leaves the screen open and the match not postponed on the server.
        assertFalse(pre.isFinishing());
        assertFalse(partido(101).get("aplazado").getAsBoolean());

        // With the type restored, the same reason goes through, the screen finishes and the
        // observation is stored.
        servidor.estado().getAsJsonArray("tipos_observacion").add("postponed_reason");
        shadowOf(pre).clickMenuItem(R.id.action_aplazar);
        motivo("Pista inundada");
        volver(pre);
        assertTrue(partido(101).get("aplazado").getAsBoolean());
        assertEquals("postponed_reason", ultimaObservacion(101).get("tipo").getAsString());
        assertEquals("Pista inundada", ultimaObservacion(101).get("mensaje").getAsString());
        // Principal reloads from the result, so row 0 (match 101) now shows as postponed.
        esperar(() -> "Aplazado".equals(Pantalla.texto(Pantalla.fila(pendientes, 0), R.id.estado_acta)));
    }

    @Test
    public void unPartidoAplazadoSeReanudaTrasConfirmarYOtroSeCancelaConSuMotivo() {
        // Row 2 is match 102, which is already postponed, so the menu offers to undo it and has no
        // cancel item.
        PrePartidoActivity aplazado = prePartido(2);
        Menu menu = menu(aplazado);
        assertEquals("Anular el aplazamiento", menu.findItem(R.id.action_aplazar).getTitle());
        assertNull(menu.findItem(R.id.action_cancel));
        shadowOf(aplazado).clickMenuItem(R.id.action_aplazar);
        // Undoing asks for confirmation before anything is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        volver(aplazado);
        assertFalse(partido(102).get("aplazado").getAsBoolean());
        esperar(() -> "Pendiente".equals(Pantalla.texto(Pantalla.fila(pendientes, 2), R.id.estado_acta)));

        // Row 1 is match 103; it opens from the same Principal, which is still alive.
        Pantalla.pulsarFila(pendientes, 1);
        PrePartidoActivity pre = abrirSiguiente(principal);
        shadowOf(pre).clickMenuItem(R.id.action_cancel);
        motivo("Lluvia");
        volver(pre);
        // A cancelled match gets state 4, a canceled_reason observation and no status label in the
        // pending list.
        assertEquals(4, partido(103).get("estado").getAsInt());
        assertEquals("canceled_reason", ultimaObservacion(103).get("tipo").getAsString());
        assertEquals("Lluvia", ultimaObservacion(103).get("mensaje").getAsString());
        esperar(() -> Pantalla.fila(pendientes, 1).findViewById(R.id.estado_acta).getVisibility() == View.GONE);
    }

    @Test
    public void revisarElActaAbreElNavegadorYSubirLaFotoLaPaginaDentro() throws Exception {
        PrePartidoActivity pre = prePartido(0);
        shadowOf(pre).clickMenuItem(R.id.action_review_report);
        // The browser starts asynchronously; peek leaves the intent in the queue so it can be
        // taken on the next line.
        esperar(() -> shadowOf(pre).peekNextStartedActivity() != null);
        Intent navegador = shadowOf(pre).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        String url = navegador.getDataString();
        // The link signs in through login-token with the session id 7 and a token, then goes on to
        // the print page of tournament 1, match 101.
        assertTrue(url, url.startsWith(servidor.url() + "/login-token?id=7&token="));
        assertTrue(url, url.endsWith("&url=" + servidor.url() + "/admin/tournament/1/match/101/print"));
        // the token signs the browser in and the page is the match's report
        try (InputStream pagina = new URL(url).openStream()) {
            // Fetching the link over HTTP returns the report page, which names both teams.
            assertTrue(new String(pagina.readAllBytes(), StandardCharsets.UTF_8).contains("CB Norte - CB Sur"));
        }

        shadowOf(pre).clickMenuItem(R.id.action_upload_photo_report);
        esperar(() -> shadowOf(pre).peekNextStartedActivity() != null);
        // Unlike the report review, the photo upload opens inside the app's own web view, on the
        // report page.
        WebViewActivity web = abrirSiguiente(pre);
        assertEquals("Subir foto del acta", web.getSupportActionBar().getTitle());
        String cargada = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(cargada, cargada.endsWith("&url=" + servidor.url() + "/admin/tournament/1/match/101/report"));
    }

    @Test
    public void sinPermisoDeAplazarNoHayMenuYSinPermisoDeFinalizarNoHayEnvioDeActa() {
        // Opened without the permission extras Principal passes (puede_aplazar, puede_finalizar
        // and others), the screen hides every menu item and the send button.
        PrePartidoActivity pre = abrir(new Intent(RuntimeEnvironment.getApplication(), PrePartidoActivity.class)
                .putExtra("partido_id", 101));
        assertFalse(menu(pre).hasVisibleItems());
        assertEquals(View.GONE, pre.findViewById(R.id.bt_envia_acta).getVisibility());

        PrePartidoActivity conPermisos = prePartido(0);
        Menu menu = menu(conPermisos);
        assertTrue(menu.findItem(R.id.action_aplazar).isVisible());
        assertTrue(menu.findItem(R.id.action_upload_photo_report).isVisible());
        assertEquals(View.VISIBLE, conPermisos.findViewById(R.id.bt_envia_acta).getVisibility());
    }

    @Test
    public void laCabeceraAbreElMapaEnElLugarYAceptarLoLlevaALaAppDeMapas() {
        PrePartidoActivity pre = prePartido(0);
        // Tapping the header opens the place picker at the match's coordinates.
        pre.findViewById(R.id.cabecera).performClick();
        BuscarLocalizacion mapa = abrirSiguiente(pre);
        assertEquals("Pabellón Norte", texto(mapa.getWindow().getDecorView(), R.id.direccion));
        // The map fragment's map object is read by reflection; it must hold exactly one marker,
        // and both that marker and the camera target must sit on the place.
        Object delMapa = ReflectionHelpers.getField(mapa.getFragmentManager().findFragmentById(R.id.map), "map");
        List<Marker> marcas = ReflectionHelpers.getField(delMapa, "markers");
        assertEquals(1, marcas.size());
        LatLng marca = ReflectionHelpers.getField(ReflectionHelpers.getField(marcas.get(0), "options"), "position");
        LatLng camara = ReflectionHelpers.getField(ReflectionHelpers.getField(delMapa, "camera"), "target");
        for (LatLng punto : new LatLng[]{marca, camara}) {
            // A delta of 0 demands exact equality.
            assertEquals(40.4530, punto.latitude, 0);
            assertEquals(-3.6883, punto.longitude, 0);
        }
        mapa.findViewById(R.id.aceptar).performClick();
        Intent geo = shadowOf(mapa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The coordinates are printed as doubles, so 40.4530 appears as 40.453.
        assertEquals("geo:40.453,-3.6883?q=40.453,-3.6883", geo.getDataString());

        // a place without coordinates opens no map
        Pantalla.pulsarFila(pendientes, 1);
        PrePartidoActivity sinCoordenadas = abrirSiguiente(principal);
        sinCoordenadas.findViewById(R.id.cabecera).performClick();
        // Match 103 has no coordinates, so the tap starts nothing.
        assertNull(shadowOf(sinCoordenadas).getNextStartedActivity());
    }

    @Test
    public void elDelegadoSoloVeLosEquiposYUnEquipoYaEnviadoNoSeReabre() throws Exception {
        // The flavor is set before the screen opens, so the cards and the menu are built for the
        // delegate.
        sabor(AppFlavor.FFRM_DELEGATE);
        // A non-zero value marks the first team's attendance as already sent.
        partido(101).addProperty("asistencias_equipo1", 1);
        PrePartidoActivity pre = prePartido(0);
        ListView lista = tarjetas(pre);
        // Only five rows in total, with the team section header at position 1; there is no send
        // button and no menu.
        assertEquals(5, lista.getCount());
        assertEquals("Asistencia de equipos", texto(Pantalla.fila(lista, 1), R.id.titulo));
        assertEquals(View.GONE, pre.findViewById(R.id.bt_envia_acta).getVisibility());
        assertFalse(menu(pre).hasVisibleItems());

        Pantalla.pulsarFila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_EQUIPO, 0));
        assertEquals("Las asistencias de este equipo ya están enviadas", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pre).getNextStartedActivity());
        Pantalla.pulsarFila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_EQUIPO, 1));
        // The second team has not been sent yet, so its card opens the attendance screen.
        assertEquals(AsistenciasPrePartidoActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laFederacionNoAplazaNiSubeFotosYSusEstadisticasSonDeParticipacion() throws Exception {
        // In this flavor postponing and photo upload are hidden while cancel stays, and the
        // statistics card is titled Participación.
        sabor(AppFlavor.FFRM);
        PrePartidoActivity pre = prePartido(0);
        Menu menu = menu(pre);
        assertFalse(menu.findItem(R.id.action_aplazar).isVisible());
        assertFalse(menu.findItem(R.id.action_upload_photo_report).isVisible());
        assertTrue(menu.findItem(R.id.action_cancel).isVisible());
        ListView lista = tarjetas(pre);
        assertEquals("Participación", texto(Pantalla.fila(lista, tarjeta(lista, PrePartidoAdapter.TYPE_ESTADISTICAS, 0)), R.id.titulo));
    }
}

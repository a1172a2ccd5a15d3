/*
 * Checks the detail screen of finished match 104. It covers the four tabs and the match page's
 * data, with and without images, and the map link. It also checks the report opened in the browser
 * through a login-token address, and the attachment observation, allowed only within 36 hours of
 * the match date. The pager builds pages asynchronously, so tests find them by fragment class
 * through pagina and wait until they exist. Tests that open the other tabs wait for those loads
 * with esperarLasOtrasPestanas before they end.
 */
package com.elneto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A finished match's detail, its report in the browser, its observations. */
@Config(qualifiers = "es")
public class PartidoDetalleTest extends ConServidor {

    /** Match 104 (finished, by teams) as the finished list opens it, played on that date. */
    private PartidoDetalle abrirDetalle(String fecha) {
        // fecha_partido is the date that the 36-hour limit is measured from; the other extras are
        // the ones the finished list passes.
        return abrir(new Intent(RuntimeEnvironment.getApplication(), PartidoDetalle.class)
                .putExtra("partido_id", 104).putExtra("torneo_id", "1").putExtra("finalizado", true)
                .putExtra("tipo_competicion", 2).putExtra("nombre_jornada", "Jornada 3").putExtra("fecha_partido", fecha));
    }

    /** The tab strip's tabs, or a tab's page once the pager has built it. */
    static ViewGroup pestanas(android.app.Activity actividad) {
        // The first child of the tab layout is the strip, with one view per tab.
        return (ViewGroup) ((ViewGroup) actividad.findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    /**
     * Returns the view of the first fragment of the class, or null while the pager has not yet
     * built it.
     */
    static View pagina(FragmentActivity actividad, Class<? extends Fragment> clase) {
        for (Fragment f : actividad.getSupportFragmentManager().getFragments())
            if (clase.isInstance(f))
                return f.getView();
        return null;
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** Signs in and opens the first match of Principal's finished tab. */
    private PartidoDetalle abrirElPrimerFinalizado() {
        iniciarSesion();
        Principal principal = abrir(new Intent(RuntimeEnvironment.getApplication(), Principal.class));
        // Child 1 of the strip is the finished-matches tab.
        pestanas(principal).getChildAt(1).performClick();
        ListView finalizados = principal.findViewById(R.id.listado_partidos_finalizados);
        esperar(() -> finalizados.getAdapter() != null);
        Pantalla.pulsarFila(finalizados, 0);
        return abrirSiguiente(principal);
    }

    /** The match tab's page once its load has shown the result. */
    private View paginaDelPartido(PartidoDetalle detalle) {
        // A page can exist before its data arrives, so the wait also needs a non-empty first
        // result.
        esperar(() -> pagina(detalle, com.elneto.app.fragments.PartidoFragment.class) != null
                && texto(pagina(detalle, com.elneto.app.fragments.PartidoFragment.class), R.id.resultado1).length() > 0);
        return pagina(detalle, com.elneto.app.fragments.PartidoFragment.class);
    }

    /** The other tabs' loads end in the test that opened them, not in the next one. */
    private void esperarLasOtrasPestanas(PartidoDetalle detalle) {
        // Waits until the loader view is gone on each of the three other pages.
        for (Class<? extends Fragment> clase : Arrays.<Class<? extends Fragment>>asList(com.elneto.app.fragments.EstadisticasPartidoFragment.class,
                com.elneto.app.fragments.PersonalPartidoFragment.class, com.elneto.app.fragments.ObservacionesFragment.class))
            esperar(() -> pagina(detalle, clase) != null && pagina(detalle, clase).findViewById(R.id.cargando).getVisibility() == View.GONE);
    }

    @Test
    public void unFinalizadoDePrincipalAbreSusPestanasYElPartido() {
        PartidoDetalle detalle = abrirElPrimerFinalizado();

        assertEquals("Jornada 3", ((Toolbar) detalle.findViewById(R.id.tool_bar_detalles)).getTitle());
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < pestanas(detalle).getChildCount(); i++)
            titulos.add(texto(pestanas(detalle).getChildAt(i), R.id.customText));
        // Each title is read from the tab's custom text view, in upper case.
        assertEquals(Arrays.asList("PARTIDO", "ESTADÍSTICAS", "PERSONAL", "OBSERVACIONES"), titulos);

        View partido = paginaDelPartido(detalle);
        assertEquals("28 noviembre 2026", texto(partido, R.id.fecha));
        assertEquals("18:00:00", texto(partido, R.id.hora));
        assertEquals("Pabellón Norte", texto(partido, R.id.lugar));
        assertEquals("Lucía Romero", texto(partido, R.id.arbitro_nombre));
        // Each partial is written as home-away followed by a space, so the text ends with a space.
        assertEquals("20-18 19-17 21-15 18-20 ", texto(partido, R.id.parciales));
        // Points for a win, a draw and a loss, in that order.
        assertEquals(Arrays.asList("2", "1", "0"), Arrays.asList(texto(partido, R.id.puntuacion_ganar),
                texto(partido, R.id.puntuacion_empatar), texto(partido, R.id.puntuacion_perder)));
        assertEquals("CB Norte", texto(partido, R.id.nombre_capitan1));
        assertEquals("CB Este", texto(partido, R.id.nombre_capitan2));
        assertEquals("78", texto(partido, R.id.resultado1));
        assertEquals("70", texto(partido, R.id.resultado2));
        assertEquals(detalle.getString(R.string.puntuacion_puntos), texto(partido, R.id.tipo_puntuacion1));
        assertEquals(View.VISIBLE, partido.findViewById(R.id.bloque_resultuado2).getVisibility());

        // Tapping the venue opens the map screen, with latitude and longitude passed as strings
        // and the venue name as the address.
        partido.findViewById(R.id.contenedor_donde).performClick();
        Intent mapa = shadowOf(detalle).getNextStartedActivity();
        assertEquals(BuscarLocalizacion.class.getName(), mapa.getComponent().getClassName());
        assertEquals("40.4530", mapa.getStringExtra("latitud"));
        assertEquals("-3.6883", mapa.getStringExtra("longitud"));
        assertEquals("Pabellón Norte", mapa.getStringExtra("direccion"));

        esperarLasOtrasPestanas(detalle);
    }

    @Test
    public void sinEscudoNiFotoDelArbitroElPartidoFinalizadoMuestraSusDatos() {
        // Blanks the first team's badge and the first user's avatar; the page must still fill in
        // all its texts.
        servidor.estado().getAsJsonArray("equipos").get(0).getAsJsonObject().addProperty("img", "");
        servidor.estado().getAsJsonArray("usuarios").get(0).getAsJsonObject().addProperty("avatar", "");
        PartidoDetalle detalle = abrirElPrimerFinalizado();

        View partido = paginaDelPartido(detalle);
        assertEquals(Arrays.asList("78", "70", "CB Norte", "CB Este", "Lucía Romero"), Arrays.asList(texto(partido, R.id.resultado1),
                texto(partido, R.id.resultado2), texto(partido, R.id.nombre_capitan1), texto(partido, R.id.nombre_capitan2), texto(partido, R.id.arbitro_nombre)));
        esperarLasOtrasPestanas(detalle);
    }

    @Test
    public void revisarElActaAbreEnElNavegadorLaImpresionConElTokenDeLaSesion() throws Exception {
        iniciarSesion();
        PartidoDetalle detalle = abrirDetalle("2026-11-28 18:00:00");
        shadowOf(detalle).clickMenuItem(R.id.action_review_report);
        esperar(() -> shadowOf(detalle).peekNextStartedActivity() != null);

        Intent navegador = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        // The expected print page, under the admin path for tournament 1 and match 104.
        String impresion = servidor.url() + "/admin/tournament/1/match/104/print";
        String direccion = navegador.getData().toString();
        // The address is /login-token, with the query id set to user id 7 and url set to the print
        // page.
        assertEquals(servidor.url() + "/login-token", direccion.substring(0, direccion.indexOf('?')));
        assertEquals("7", navegador.getData().getQueryParameter("id"));
        assertEquals(impresion, navegador.getData().getQueryParameter("url"));
        // the token is the one the stand-in gave this session: it lets the browser in, once
        HttpURLConnection entrada = (HttpURLConnection) new URL(direccion).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        entrada.setInstanceFollowRedirects(false);
        assertEquals(302, entrada.getResponseCode());
        assertEquals(impresion, entrada.getHeaderField("Location"));
    }

    @Test
    public void lasObservacionesSeListanPorTipoYElAnexoSeGuardaDentroDeLas36Horas() {
        iniciarSesion();
        PartidoDetalle viejo = abrirDetalle("2026-11-28 18:00:00");
        esperar(() -> pagina(viejo, com.elneto.app.fragments.ObservacionesFragment.class) != null
                && ((ListView) pagina(viejo, com.elneto.app.fragments.ObservacionesFragment.class)
                .findViewById(R.id.listado_comentarios)).getAdapter() != null);
        ListView lista = pagina(viejo, com.elneto.app.fragments.ObservacionesFragment.class).findViewById(R.id.listado_comentarios);
        // Three rows: row 0 is titled with the referee-team type string, and row 1 carries a
        // message.
        assertEquals(3, lista.getCount());
        assertEquals(viejo.getString(R.string.observation_type_referee_team), texto(Pantalla.fila(lista, 0), R.id.title));
        assertEquals("Partido sin incidencias", texto(Pantalla.fila(lista, 1), R.id.mensaje));
        // more than 36 hours after the match: the button only says so
        pagina(viejo, com.elneto.app.fragments.ObservacionesFragment.class).findViewById(R.id.bt_attachment).performClick();
        // The toast explains the expiry, and no input screen starts.
        assertEquals(viejo.getString(R.string.observation_attachment_expired_date), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(viejo).getNextStartedActivity());

        // One hour before now, in the same format as fecha_partido, keeps the match within the 36
        // hours.
        String haceUnaHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 3600000));
        PartidoDetalle reciente = abrirDetalle(haceUnaHora);
        esperar(() -> pagina(reciente, com.elneto.app.fragments.ObservacionesFragment.class) != null);
        View observaciones = pagina(reciente, com.elneto.app.fragments.ObservacionesFragment.class);
        observaciones.findViewById(R.id.bt_attachment).performClick();
        // The request is only peeked, so abrirSiguiente can still open it; it is kept to send the
        // result back to.
        Intent pedido = shadowOf(reciente).peekNextStartedActivityForResult().intent;
        ObservacionTextInputActivity anexo = abrirSiguiente(reciente);
        ((EditText) anexo.findViewById(R.id.texto_observacion)).setText("Marcador averiado en el descanso");
        shadowOf(anexo).clickMenuItem(R.id.action_guardar);
        // Saving sends the text and finishes the input screen.
        esperar(anexo::isFinishing);

        // The new attachment is the last observation of match 104 on the server.
        JsonArray guardadas = partido(104).getAsJsonArray("observaciones");
        JsonObject guardada = guardadas.get(guardadas.size() - 1).getAsJsonObject();
        assertEquals("attachment", guardada.get("tipo").getAsString());
        assertEquals("Marcador averiado en el descanso", guardada.get("mensaje").getAsString());
        // Forwarding the result makes the observations page reload its list.
        shadowOf(reciente).receiveResult(pedido, shadowOf(anexo).getResultCode(), null);
        ListView recargada = observaciones.findViewById(R.id.listado_comentarios);
        // The reloaded list has six rows, with the new message in row 4.
        esperar(() -> recargada.getAdapter() != null && recargada.getCount() == 6);
        assertEquals("Marcador averiado en el descanso", texto(Pantalla.fila(recargada, 4), R.id.mensaje));
    }
}

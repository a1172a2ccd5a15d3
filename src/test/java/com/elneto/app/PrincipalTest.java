/*
 * Tests Principal's two match lists against the test server. The pending list loads as soon as
 * Principal opens, and reloads on pull-to-refresh and on a 1000 result that carries "recargar".
 * The finished list loads only when its tab is shown, and again each time that tab is shown. Row
 * taps start the pre-match screen or the match detail for a result, with the match's data as
 * extras. An empty match list shows the no-data container, and a session the server rejects is
 * cleared and sends the user back to Login.
 */
package com.elneto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elneto.app.modelos.Sesion;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pending and finished matches of Principal, the expired session. */
@Config(qualifiers = "es")
public class PrincipalTest extends ConServidor {

    private Principal abrirPrincipal() {
        // Each call opens a new Principal, which starts loading the pending list.
        return abrir(new Intent(RuntimeEnvironment.getApplication(), Principal.class));
    }

    /** Tab i of the strip above the pager. */
    private static View pestana(Principal principal, int i) {
        // The strip's first child holds the tab views; index 0 is the pending tab and 1 the
        // finished tab.
        return ((ViewGroup) ((ViewGroup) principal.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(i);
    }

    /** A view of the fragment that holds this list. */
    private static View junto(ListView lista, int id) {
        // Two levels above the list are the fragment's no-data and swipe containers.
        return ((View) lista.getParent().getParent()).findViewById(id);
    }

    @Test
    public void losPendientesSeRecarganAlTirarYAlVolverDelPrePartido() throws Exception {
        iniciarSesion();
        Principal principal = abrirPrincipal();
        ListView lista = principal.findViewById(R.id.listado_partidos_pendientes);
        esperar(() -> lista.getAdapter() != null);
        assertEquals("Pendiente", Pantalla.texto(Pantalla.fila(lista, 0), R.id.estado_acta));

        // Once the match has someone recorded as having sent the report, a pull reload shows "Acta
        // enviada".
        partido(101).addProperty("acta_por", 7);
        Pantalla.tirar((SwipeRefreshLayout) junto(lista, R.id.swipe_container));
        esperar(() -> "Acta enviada".equals(Pantalla.texto(Pantalla.fila(lista, 0), R.id.estado_acta)));

        Pantalla.pulsarFila(lista, 0);
        // Started for a result, which is how the pre-match screen's answer comes back.
        Intent prePartido = shadowOf(principal).getNextStartedActivityForResult().intent;
        assertEquals(PrePartidoActivity.class.getName(), prePartido.getComponent().getClassName());
        Bundle datos = prePartido.getExtras();
        assertEquals(101, datos.getInt("partido_id"));
        assertEquals("1", datos.getString("torneo_id"));
        assertEquals("2027-01-09", datos.getString("partido_fecha"));
        assertEquals("18:30:00", datos.getString("partido_hora"));
        assertEquals("Pabellón Norte", datos.getString("partido_lugar"));
        // The latitude travels as a string, keeping the served text "40.4530", while ids such as
        // partido_id are ints and torneo_id is a string.
        assertEquals("40.4530", datos.getString("partido_latitud"));
        assertEquals("Jornada 5", datos.getString("partido_jornada"));
        assertEquals(2, datos.getInt("tipo_competicion"));
        assertFalse(datos.getBoolean("aplazado"));
        assertTrue(datos.getBoolean("puede_importar") && datos.getBoolean("puede_aplazar") && datos.getBoolean("puede_finalizar"));

        // the pre-match screen postponed the match and asks for a reload
        partido(101).addProperty("aplazado", true);
        // Result 1000 with "recargar" makes the list fetch again, and the new data shows the match
        // postponed.
        shadowOf(principal).receiveResult(prePartido, 1000, new Intent().putExtra("recargar", true));
        esperar(() -> "Aplazado".equals(Pantalla.texto(Pantalla.fila(lista, 0), R.id.estado_acta)));
    }

    @Test
    public void losFinalizadosCarganAlMostrarSuPestanaYAbrenElDetalle() {
        iniciarSesion();
        Principal principal = abrirPrincipal();
        ListView lista = principal.findViewById(R.id.listado_partidos_finalizados);
        esperar(() -> ((ListView) principal.findViewById(R.id.listado_partidos_pendientes)).getAdapter() != null);
        // The finished list stays unloaded while its tab has not been shown.
        assertNull(lista.getAdapter());

        pestana(principal, 1).performClick();
        esperar(() -> lista.getAdapter() != null);
        // Two finished matches; row 0 is match 104.
        assertEquals(2, lista.getCount());
        Pantalla.pulsarFila(lista, 0);

        Intent detalle = shadowOf(principal).getNextStartedActivityForResult().intent;
        assertEquals(PartidoDetalle.class.getName(), detalle.getComponent().getClassName());
        Bundle datos = detalle.getExtras();
        assertEquals(104, datos.getInt("partido_id"));
        assertEquals("1", datos.getString("torneo_id"));
        assertEquals(10, datos.getInt("capitan1_id"));
        assertEquals(12, datos.getInt("capitan2_id"));
        assertEquals("CB Norte", datos.getString("capitan1_nombre"));
        assertEquals("CB Este", datos.getString("capitan2_nombre"));
        // The sport comes from the first tournament in the served data.
        assertEquals(servidor.estado().getAsJsonArray("torneos").get(0).getAsJsonObject().get("deporte_id").getAsInt(),
                datos.getInt("deporte_id"));
        assertTrue(datos.getBoolean("finalizado"));
        assertEquals("Jornada 3", datos.getString("nombre_jornada"));
        assertEquals("2026-11-28 18:00:00", datos.getString("fecha_partido"));
    }

    @Test
    public void sinPartidosSeVeElAvisoYUnaCargaConPartidosVuelveALaLista() {
        iniciarSesion();
        // The matches are kept aside and an empty list is served, then put back later.
        JsonArray partidos = servidor.estado().remove("partidos").getAsJsonArray();
        servidor.estado().add("partidos", new JsonArray());
        Principal principal = abrirPrincipal();
        ListView pendientes = principal.findViewById(R.id.listado_partidos_pendientes);
        ListView finalizados = principal.findViewById(R.id.listado_partidos_finalizados);
        esperar(() -> junto(pendientes, R.id.contenedor_sin_datos).getVisibility() == View.VISIBLE);
        pestana(principal, 1).performClick();
        esperar(() -> junto(finalizados, R.id.contenedor_sin_datos).getVisibility() == View.VISIBLE);
        // With no matches the list itself is hidden.
        assertEquals(View.GONE, finalizados.getVisibility());

        servidor.estado().add("partidos", partidos);
        // the finished tab reloads each time it is shown again
        pestana(principal, 0).performClick();
        pestana(principal, 1).performClick();
        esperar(() -> finalizados.getAdapter() != null);
        // the pending list reloads when the pre-match screen answers 1000 with "recargar"
        principal.getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(1000, 1000, new Intent().putExtra("recargar", true));
        esperar(() -> pendientes.getAdapter() != null);

        // Once data arrives, both tabs hide the no-data container and show their swipe container
        // and list again.
        for (ListView lista : new ListView[]{pendientes, finalizados}) {
            assertEquals(View.GONE, junto(lista, R.id.contenedor_sin_datos).getVisibility());
            assertEquals(View.VISIBLE, junto(lista, R.id.swipe_container).getVisibility());
            assertEquals(View.VISIBLE, lista.getVisibility());
        }
    }

    @Test
    public void unaSesionCaducadaSeBorraYVuelveAlLogin() {
        // Id 7 with a token the server does not accept.
        Sesion caducada = new Sesion();
        caducada.setId(7);
        caducada.setToken("caducada");
        AppMileyenda.getInstance().setSesion(caducada);

        abrirPrincipal();
        // Login is started from the application context, with flags that clear the task.
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // The stored session is reset to id 0 and a blank token.
        assertEquals(0, AppMileyenda.getInstance().getSesion().getId());
        assertEquals("", AppMileyenda.getInstance().getSesion().getToken());
    }
}

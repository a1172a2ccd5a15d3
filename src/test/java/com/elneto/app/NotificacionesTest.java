/*
 * Checks the notifications screen. It is opened from Principal's menu, and each row's icon and
 * background are checked by type and read state. It also covers pull-to-refresh through
 * Pantalla.tirar, an offline refresh, and a match notification opening the pre-match screen. The
 * first test records the extras that Principal's pending list passes to the pre-match screen, and
 * a notification must pass the same keys and values. Server data is changed through
 * servidor.estado() between loads.
 */
package com.elneto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The notifications, opened from Principal. */
@Config(qualifiers = "es")
public class NotificacionesTest extends ConServidor {

    @Test
    public void principalAbreLasNotificacionesYUnaDePartidoAbreSuPrePartido() throws Exception {
        iniciarSesion();
        Principal principal = abrir(new Intent(RuntimeEnvironment.getApplication(), Principal.class));
        ListView pendientes = principal.findViewById(R.id.listado_partidos_pendientes);
        esperar(() -> pendientes.getAdapter() != null);
        Pantalla.pulsarFila(pendientes, 0);
        // Keeps the extras of the pre-match intent started from the pending list, for comparison
        // with the one a notification starts.
        Bundle desdeLaLista = shadowOf(principal).getNextStartedActivityForResult().intent.getExtras();

        shadowOf(principal).clickMenuItem(R.id.action_notificaciones);
        NotificacionesActivity notificaciones = abrirSiguiente(principal);
        ListView lista = notificaciones.findViewById(R.id.listado_notificaciones);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getCount());
        View nueva = Pantalla.fila(lista, 0);
        assertEquals("Te han asignado el partido CB Norte - CB Sur", Pantalla.texto(nueva, R.id.mensaje));
        // Row 0 is unread and row 1 is read; besides its type's icon, each row's cell background
        // follows that state.
        assertEquals(R.drawable.ic_notificacion_nuevo_arbitro, Pantalla.imagen(nueva.findViewById(R.id.avatar)));
        assertEquals(R.drawable.bt_notificacion_nueva, Pantalla.imagen(nueva.findViewById(R.id.celda)));
        View leida = Pantalla.fila(lista, 1);
        assertEquals(R.drawable.ic_acta, Pantalla.imagen(leida.findViewById(R.id.avatar)));
        assertEquals(R.drawable.bt_blanco_liso, Pantalla.imagen(leida.findViewById(R.id.celda)));
        assertEquals(R.drawable.ic_notificacion_eliminado_arbitro, Pantalla.imagen(Pantalla.fila(lista, 2).findViewById(R.id.avatar)));

        JsonArray avisos = servidor.estado().getAsJsonArray("notificaciones");
        // Adds a copy of the read notification with id 704 and type 10, then reloads by pulling.
        JsonObject otra = avisos.get(1).getAsJsonObject().deepCopy();
        otra.addProperty("id", 704);
        otra.addProperty("tipo", 10);
        avisos.add(otra);
        Pantalla.tirar((SwipeRefreshLayout) notificaciones.findViewById(R.id.swipe_container));
        esperar(() -> lista.getCount() == 4);
        // a type without an icon of its own shows none, also in a row that showed another type's
        ImageView sinIcono = lista.getAdapter().getView(3, Pantalla.fila(lista, 0), lista).findViewById(R.id.avatar);
        assertNull(sinIcono.getDrawable());

        Pantalla.pulsarFila(lista, 0);
        // Clicking fills the notification's fecha_clic on the server and starts the pre-match
        // screen; both are awaited.
        esperar(() -> !avisos.get(0).getAsJsonObject().get("fecha_clic").getAsString().isEmpty());
        esperar(() -> shadowOf(notificaciones).peekNextStartedActivity() != null);
        Intent prePartido = shadowOf(notificaciones).getNextStartedActivity();
        assertEquals(PrePartidoActivity.class.getName(), prePartido.getComponent().getClassName());
        // Compares the key sets first, then each value with its key as the message, so a mismatch
        // names the extra.
        assertEquals(desdeLaLista.keySet(), prePartido.getExtras().keySet());
        for (String clave : desdeLaLista.keySet())
            assertEquals(clave, desdeLaLista.get(clave), prePartido.getExtras().get(clave));
    }

    @Test
    public void unaRecargaSinConexionDejaVerLaListaAnterior() throws Exception {
        iniciarSesion();
        NotificacionesActivity notificaciones = abrir(new Intent(RuntimeEnvironment.getApplication(), NotificacionesActivity.class));
        ListView lista = notificaciones.findViewById(R.id.listado_notificaciones);
        esperar(() -> lista.getAdapter() != null);
        SwipeRefreshLayout swipe = notificaciones.findViewById(R.id.swipe_container);

        // With the connection cut, the refresh must end and hide the loader, while the content
        // stays visible with its three rows.
        sinConexion();
        Pantalla.tirar(swipe);
        esperar(() -> !swipe.isRefreshing() && notificaciones.findViewById(R.id.cargando).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, notificaciones.findViewById(R.id.contenido).getVisibility());
        assertEquals(3, lista.getCount());
    }
}

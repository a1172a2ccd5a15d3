/*
 * Exercises the attendance screen that a team card of the pre-match screen opens for match 101.
 * The tests cover line-up buttons, shirt numbers, the captain and attendance switches and staff
 * attendance. They also cover saving on exit, importing people from another team, profile and
 * photo screens, and recreation after a configuration change. Each test checks the counter text on
 * the page and what the server's convocatoria holds for the people sent. The helpers find a page
 * by its fragment class, because the pager's pages are fragments, and return that page's list or
 * counter. The pre-match screen is opened directly, not from the main screen.
 */
package com.elneto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elneto.app.adaptadores.PrePartidoAdapter;
import com.elneto.app.fragments.JugadoresPrePartidoFragment;
import com.elneto.app.fragments.PersonalPrePartidoFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A team's attendance, imports, the profile of a row. */
@Config(qualifiers = "es")
public class AsistenciasTest extends ConServidor {

    // CB Norte's players in list order: Hugo (captain, dorsal 4), Leo (suspended), Iker (health check pending), Marc (dorsal 12)
    private static final int HUGO = 0, IKER = 2, MARC = 3;

    /**
     * The pre-match screen, kept so team cards can be tapped again and results delivered back to
     * it.
     */
    private PrePartidoActivity pre;

    @Before
    public void prePartido() {
        iniciarSesion();
        // Opens the pre-match screen for match 101 with competition type 2 and import allowed; the
        // import tests run with these extras.
        pre = abrir(new Intent(RuntimeEnvironment.getApplication(), PrePartidoActivity.class).putExtra("partido_id", 101)
                .putExtra("tipo_competicion", 2).putExtra("puede_importar", true));
        esperar(() -> PrePartidoTest.tarjetas(pre).getAdapter() != null);
    }

    /** The team card n of the pre-match screen, tapped. */
    private AsistenciasPrePartidoActivity asistencias(int n) {
        ListView tarjetas = PrePartidoTest.tarjetas(pre);
        Pantalla.pulsarFila(tarjetas, PrePartidoTest.tarjeta(tarjetas, PrePartidoAdapter.TYPE_EQUIPO, n));
        AsistenciasPrePartidoActivity asistencias = abrirSiguiente(pre);
        // Waits on the players page's adapter, since the page fills asynchronously.
        esperar(() -> lista(asistencias, JugadoresPrePartidoFragment.class).getAdapter() != null);
        return asistencias;
    }

    /** The root view of the page of that fragment class. */
    private static View pagina(AsistenciasPrePartidoActivity asistencias, Class<? extends Fragment> clase) {
        // Fragments without a created view are skipped, and the first of the given class that has
        // one is returned.
        for (Fragment fragment : asistencias.getSupportFragmentManager().getFragments())
            if (clase.isInstance(fragment) && fragment.getView() != null)
                return fragment.getView();
        // Fails the test with the class named when no page of that class has a view yet.
        throw new AssertionError("no page " + clase);
    }

    private static ListView lista(AsistenciasPrePartidoActivity asistencias, Class<? extends Fragment> clase) {
        return pagina(asistencias, clase).findViewById(R.id.listado_jugadores);
    }

    private static String contador(AsistenciasPrePartidoActivity asistencias, Class<? extends Fragment> clase) {
        return Pantalla.texto(pagina(asistencias, clase), R.id.contador_asistencias);
    }

    private static SwitchCompat interruptor(View fila, int id) {
        return fila.findViewById(id);
    }

    private static JsonObject convocado(int persona) {
        // Entries are keyed by the person's id as a string, such as "201".
        return partido().getAsJsonObject("convocatoria").getAsJsonObject(String.valueOf(persona));
    }

    private static JsonObject partido() {
        // Reads the first entry of the server state's partidos array, whose convocatoria holds the
        // attendance sent.
        return servidor.estado().getAsJsonArray("partidos").get(0).getAsJsonObject();
    }

    @Test
    public void laAsistenciaDelEquipoSeMarcaSeEnviaYAlVolverSeVe() {
        AsistenciasPrePartidoActivity asistencias = asistencias(0);
        assertEquals("CB Norte", asistencias.getSupportActionBar().getTitle());
        assertEquals(10, asistencias.getIntent().getIntExtra("equipo_id", 0));
        assertEquals(View.VISIBLE, asistencias.findViewById(R.id.sliding_tabs).getVisibility());
        ListView jugadores = lista(asistencias, JugadoresPrePartidoFragment.class);
        // Available counts the three players who are not suspended; the later checks show it stays
        // 3 when players become starters or substitutes.
        assertEquals("Sancionados: 1 · Titulares: 0 · Suplentes: 0 · Disponibles: 3", contador(asistencias, JugadoresPrePartidoFragment.class));
        assertTrue(interruptor(Pantalla.fila(jugadores, HUGO), R.id.switch_captain).isChecked());
        assertEquals(View.VISIBLE, Pantalla.fila(jugadores, 1).findViewById(R.id.aviso_sancionado).getVisibility());

        View hugo = Pantalla.fila(jugadores, HUGO);
        hugo.findViewById(R.id.bt_titular).performClick();
        // Hugo becomes a starter and his number rises from 4 to 5, the "5" sent below.
        hugo.findViewById(R.id.bt_sumar).performClick();
        View marc = Pantalla.fila(jugadores, MARC);
        marc.findViewById(R.id.bt_suplente).performClick();
        // Marc becomes a substitute and his number falls from 12 to 11.
        marc.findViewById(R.id.bt_restar).performClick();
        // Only one captain exists: turning it on for Marc turns Hugo's switch off.
        interruptor(marc, R.id.switch_captain).performClick();
        assertEquals("Sancionados: 1 · Titulares: 1 · Suplentes: 1 · Disponibles: 3", contador(asistencias, JugadoresPrePartidoFragment.class));
        assertFalse(interruptor(Pantalla.fila(jugadores, HUGO), R.id.switch_captain).isChecked());

        ListView personal = lista(asistencias, PersonalPrePartidoFragment.class);
        esperar(() -> personal.getAdapter() != null);
        assertEquals("Entrenador", Pantalla.texto(Pantalla.fila(personal, 0), R.id.tipo));
        interruptor(Pantalla.fila(personal, 0), R.id.switch_asiste).performClick();
        // With the coach's switch on, staff count as 1 attending and 0 not attending.
        assertEquals("Asisten: 1 · No asisten: 0", contador(asistencias, PersonalPrePartidoFragment.class));

        shadowOf(asistencias).clickMenuItem(R.id.action_enviar);
        esperar(asistencias::isFinishing);
        assertEquals(AsistenciasPrePartidoActivity.ASISTENCIAS_ACTUALIZADAS_RESULT, shadowOf(asistencias).getResultCode());
        // In what the server stores, asistencia_tipo 1 is the starter Hugo (201) and 2 is the
        // substitute Marc (204), and captaincy has moved to Marc.
        assertEquals(1, convocado(201).get("asistencia_tipo").getAsInt());
        assertEquals("5", convocado(201).get("dorsal").getAsString());
        assertEquals(0, convocado(201).get("capitan").getAsInt());
        assertEquals(2, convocado(204).get("asistencia_tipo").getAsInt());
        assertEquals("11", convocado(204).get("dorsal").getAsString());
        assertEquals(1, convocado(204).get("capitan").getAsInt());
        // Person 203 is stored with asistencia 0 and staff member 251 with asistencia 1.
        assertEquals(0, convocado(203).get("asistencia").getAsInt());
        assertEquals(1, convocado(251).get("asistencia").getAsInt());

        // the pre-match screen reloads; the team reopened shows what was sent
        ListView tarjetas = PrePartidoTest.tarjetas(pre);
        Object antes = tarjetas.getAdapter();
        shadowOf(pre).receiveResult(asistencias.getIntent(), shadowOf(asistencias).getResultCode(), null);
        // The adapter is compared by identity: a new object means the cards reloaded.
        esperar(() -> tarjetas.getAdapter() != antes);
        assertEquals("Jugadores confirmados",
                Pantalla.texto(Pantalla.fila(tarjetas, PrePartidoTest.tarjeta(tarjetas, PrePartidoAdapter.TYPE_EQUIPO, 0)), R.id.subtitulo));
        AsistenciasPrePartidoActivity otra = asistencias(0);
        jugadores = lista(otra, JugadoresPrePartidoFragment.class);
        // Reopening the team shows the sent state: Hugo selected as a starter with number 5, and
        // Marc as substitute and captain.
        assertTrue(Pantalla.fila(jugadores, HUGO).findViewById(R.id.bt_titular).isSelected());
        assertEquals("5", Pantalla.texto(Pantalla.fila(jugadores, HUGO), R.id.valor_dorsal));
        assertTrue(Pantalla.fila(jugadores, MARC).findViewById(R.id.bt_suplente).isSelected());
        assertTrue(interruptor(Pantalla.fila(jugadores, MARC), R.id.switch_captain).isChecked());
    }

    /**
     * A 2000dp-tall screen gives the list room to lay out the rows these checks read by child
     * index.
     */
    @Test
    @Config(qualifiers = "es-h2000dp")
    public void sinChequeoMedicoSuperadoNadieLoMarcaYLasDemasFilasNoCambian() {
        // The player at index 4 of the server's fixture gets a failed health check before the
        // screen opens.
        servidor.estado().getAsJsonArray("jugadores").get(4).getAsJsonObject().addProperty("chequeo_salud", "failed");
        AsistenciasPrePartidoActivity asistencias = asistencias(0);
        ListView jugadores = lista(asistencias, JugadoresPrePartidoFragment.class);
        // Marc is made a starter first, so the counter below shows one starter.
        Pantalla.fila(jugadores, MARC).findViewById(R.id.bt_titular).performClick();
        assertEquals("Chequeo médico pendiente", Pantalla.texto(Pantalla.fila(jugadores, IKER), R.id.health));

        for (int boton : new int[]{R.id.bt_titular, R.id.bt_suplente}) {
            Pantalla.fila(jugadores, IKER).findViewById(boton).performClick();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_health_not_passed),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            // Dismissed each time so that the next getLatestDialog returns the new error dialog,
            // not the old one.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // the refused switch is undone on its own row, as the list shows it with Marc's row after it
        jugadores.setSelection(IKER);
        // Idling lets the list lay out after setSelection before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible position, so adapter positions are
        // shifted by it.
        SwitchCompat asisteIker = interruptor(jugadores.getChildAt(IKER - jugadores.getFirstVisiblePosition()), R.id.switch_asiste);
        SwitchCompat asisteMarc = interruptor(jugadores.getChildAt(MARC - jugadores.getFirstVisiblePosition()), R.id.switch_asiste);
        asisteIker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(asisteIker.isChecked());
        assertTrue(asisteMarc.isChecked());
        // Counters are unchanged by the refused switch: only Marc is a starter.
        assertEquals("Sancionados: 1 · Titulares: 1 · Suplentes: 0 · Disponibles: 3", contador(asistencias, JugadoresPrePartidoFragment.class));

        // staff: the switch goes back and the counters stay
        ListView personal = lista(asistencias, PersonalPrePartidoFragment.class);
        // Waits for child views, not the adapter, because the switch is read from getChildAt(0).
        esperar(() -> personal.getChildCount() > 0);
        SwitchCompat asisteEntrenador = interruptor(personal.getChildAt(0), R.id.switch_asiste);
        asisteEntrenador.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(asisteEntrenador.isChecked());
        // Staff counts go back to 0 attending and 1 not attending.
        assertEquals("Asisten: 0 · No asisten: 1", contador(asistencias, PersonalPrePartidoFragment.class));
    }

    @Test
    public void alineacionAsistenciaYDorsalSiguenSusReglas() {
        AsistenciasPrePartidoActivity asistencias = asistencias(0);
        ListView jugadores = lista(asistencias, JugadoresPrePartidoFragment.class);
        // The counter's template, with starters and substitutes filled in for each check.
        String fragmento = "Sancionados: 1 · Titulares: %d · Suplentes: %d · Disponibles: 3";
        Pantalla.fila(jugadores, HUGO).findViewById(R.id.bt_suplente).performClick();
        assertEquals(String.format(fragmento, 0, 1), contador(asistencias, JugadoresPrePartidoFragment.class));
        // switching attendance off takes the player out of the line-up, on puts him among the starters
        SwitchCompat asiste = interruptor(Pantalla.fila(jugadores, HUGO), R.id.switch_asiste);
        assertTrue(asiste.isChecked());
        asiste.performClick();
        assertEquals(String.format(fragmento, 0, 0), contador(asistencias, JugadoresPrePartidoFragment.class));
        interruptor(Pantalla.fila(jugadores, HUGO), R.id.switch_asiste).performClick();
        // Turning attendance back on makes him a starter, not the substitute he was before.
        assertEquals(String.format(fragmento, 1, 0), contador(asistencias, JugadoresPrePartidoFragment.class));

        // the shirt number: + on empty gives 0, − at 0 empties it, − on empty stays empty
        EditText dorsal = Pantalla.fila(jugadores, HUGO).findViewById(R.id.valor_dorsal);
        // pasos[i] is the expected text after pressing botones[i]; index 0 is the start state, so
        // botones[0] is never pressed and the loop begins at 1. Traced: "" +→"0", +→"1", −→"0",
        // −→"", −→"".
        String[] pasos = {"", "0", "1", "0", "", ""};
        int[] botones = {0, R.id.bt_sumar, R.id.bt_sumar, R.id.bt_restar, R.id.bt_restar, R.id.bt_restar};
        dorsal.setText("");
        for (int i = 1; i < pasos.length; i++) {
            ((View) dorsal.getParent()).findViewById(botones[i]).performClick();
            assertEquals(pasos[i], dorsal.getText().toString());
        }
        // Re-read through the row to show the empty value is what the row keeps.
        assertEquals("", Pantalla.texto(Pantalla.fila(jugadores, HUGO), R.id.valor_dorsal));
    }

    @Test
    public void salirConCambiosPreguntaYGuardarLosEnvia() {
        AsistenciasPrePartidoActivity asistencias = asistencias(0);
        Pantalla.fila(lista(asistencias, JugadoresPrePartidoFragment.class), HUGO).findViewById(R.id.bt_titular).performClick();
        // Back with unsaved changes asks first; "no" finishes without the update result, and the
        // convocatoria stays empty, so nothing was sent.
        asistencias.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(asistencias.isFinishing());
        assertNotEquals(AsistenciasPrePartidoActivity.ASISTENCIAS_ACTUALIZADAS_RESULT, shadowOf(asistencias).getResultCode());
        assertEquals(0, partido().getAsJsonObject("convocatoria").size());

        AsistenciasPrePartidoActivity otra = asistencias(0);
        Pantalla.fila(lista(otra, JugadoresPrePartidoFragment.class), HUGO).findViewById(R.id.bt_titular).performClick();
        // The home button asks the same question, and the yes button is labelled Guardar and sends
        // the attendance.
        shadowOf(otra).clickMenuItem(android.R.id.home);
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals("Guardar", ((TextView) aviso.findViewById(R.id.txt_bt_si)).getText().toString());
        aviso.findViewById(R.id.si).performClick();
        esperar(otra::isFinishing);
        assertEquals(1, convocado(201).get("asistencia_tipo").getAsInt());
    }

    /** The search box of the import screen's action bar. */
    private static SearchView buscador(View vista) {
        // Depth-first search of the view tree; returns the first SearchView found, or null when a
        // branch has none.
        if (vista instanceof SearchView)
            return (SearchView) vista;
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                SearchView encontrado = buscador(((ViewGroup) vista).getChildAt(i));
                if (encontrado != null)
                    return encontrado;
            }
        return null;
    }

    /** The import item, confirmed; the import screen it opens. */
    private ImportarJugadorActivity importar(AsistenciasPrePartidoActivity asistencias, String aviso) {
        shadowOf(asistencias).clickMenuItem(R.id.action_importar);
        Dialog pregunta = ShadowDialog.getLatestDialog();
        assertEquals(aviso, ((TextView) pregunta.findViewById(R.id.mensaje_popup)).getText().toString());
        pregunta.findViewById(R.id.si).performClick();
        ImportarJugadorActivity importar = abrirSiguiente(asistencias);
        // Idles the main looper so the import screen's queued setup runs before its search box is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        return importar;
    }

    @Test
    public void importarUnaPersonaLaListaEntreLosImportadosYSinCoincidenciasSeVeElAviso() {
        AsistenciasPrePartidoActivity asistencias = asistencias(0);
        ImportarJugadorActivity importar = importar(asistencias, "Si falta algún jugador, puedes importarlo desde el menú.");
        assertEquals("Importar jugador", importar.getSupportActionBar().getTitle());
        SearchView busqueda = buscador(importar.getWindow().getDecorView());
        ListView resultados = importar.findViewById(R.id.listado);

        // Raúl's row, once his photo is in, reused for Álex, who has none: the placeholder again
        servidor.estado().getAsJsonArray("jugadores").get(10).getAsJsonObject().addProperty("avatar", "");
        busqueda.setQuery("ra", false);
        esperar(() -> resultados.getAdapter() != null && resultados.getCount() == 4);
        View raul = Pantalla.fila(resultados, 1);
        assertEquals("Raúl Peña", Pantalla.texto(raul, R.id.nombre_jugador));
        esperar(() -> Pantalla.imagen(raul.findViewById(R.id.avatar)) != R.drawable.ic_empty_jugador);
        // Passing Raúl's row as the view to reuse makes the adapter rebind it for Álex; the avatar
        // must go back to the placeholder.
        View alex = resultados.getAdapter().getView(2, raul, resultados);
        assertEquals("Álex Ramos", Pantalla.texto(alex, R.id.nombre_jugador));
        esperar(() -> Pantalla.imagen(alex.findViewById(R.id.avatar)) == R.drawable.ic_empty_jugador);

        busqueda.setQuery("zzz", false);
        // A query with no matches shows the no-data view.
        esperar(() -> importar.findViewById(R.id.sin_datos).getVisibility() == View.VISIBLE);

        busqueda.setQuery("dani", false);
        esperar(() -> resultados.getVisibility() == View.VISIBLE && resultados.getAdapter() != null);
        // Two rows: the JUGADORES header and the one match.
        assertEquals(2, resultados.getCount());
        assertEquals("JUGADORES", Pantalla.texto(Pantalla.fila(resultados, 0), R.id.titulo_header));
        View dani = Pantalla.fila(resultados, 1);
        assertEquals("Dani Castro", Pantalla.texto(dani, R.id.nombre_jugador));
        assertEquals("CB Sur", Pantalla.texto(dani, R.id.nombre_equipo));
        Pantalla.pulsarFila(resultados, 1);
        Dialog confirmar = ShadowDialog.getLatestDialog();
        // The confirm dialog names the team being imported into, CB Norte, whose id is 10.
        assertEquals("Importar a: CB Norte", ((TextView) confirmar.findViewById(R.id.equipo_importar)).getText().toString());
        confirmar.findViewById(R.id.si).performClick();
        esperar(importar::isFinishing);
        assertEquals(ImportarJugadorActivity.RESULT_IMPORTADO_JUGADOR, shadowOf(importar).getResultCode());
        JsonObject copia = null;
        // Finds the server-side copy made from person 211 by its created_from field and checks it
        // belongs to team 10.
        for (JsonElement persona : servidor.estado().getAsJsonArray("jugadores"))
            if ("211".equals(persona.getAsJsonObject().has("created_from") ? persona.getAsJsonObject().get("created_from").getAsString() : null))
                copia = persona.getAsJsonObject();
        assertEquals(10, copia.get("equipo_id").getAsInt());

        // back on attendance the pages reload; the imported filter lists the new player
        ListView antes = lista(asistencias, JugadoresPrePartidoFragment.class);
        shadowOf(asistencias).receiveResult(importar.getIntent(), ImportarJugadorActivity.RESULT_IMPORTADO_JUGADOR, null);
        // The players page's list is a new object once the pages reload, so identity with the old
        // list is what the wait tests.
        esperar(() -> lista(asistencias, JugadoresPrePartidoFragment.class) != antes
                && lista(asistencias, JugadoresPrePartidoFragment.class).getAdapter() != null);
        ListView jugadores = lista(asistencias, JugadoresPrePartidoFragment.class);
        assertEquals(4, jugadores.getCount());
        // The imported filter narrows the four rows to the one imported player.
        pagina(asistencias, JugadoresPrePartidoFragment.class).findViewById(R.id.bt_players_imported).performClick();
        assertEquals(1, jugadores.getCount());
        assertEquals("Dani Castro", Pantalla.texto(Pantalla.fila(jugadores, 0), R.id.nombre_jugador));

        // from the staff page the same item imports staff
        ((ViewPager) asistencias.findViewById(R.id.pager)).setCurrentItem(1);
        ImportarJugadorActivity personal = importar(asistencias, "Si falta alguien del personal, puedes importarlo desde el menú.");
        assertEquals("Importar personal", personal.getSupportActionBar().getTitle());
        buscador(personal.getWindow().getDecorView()).setQuery("sergio", false);
        ListView staff = personal.findViewById(R.id.listado);
        esperar(() -> staff.getAdapter() != null);
        assertEquals("PERSONAL", Pantalla.texto(Pantalla.fila(staff, 0), R.id.titulo_header));
        assertEquals("Sergio León", Pantalla.texto(Pantalla.fila(staff, 1), R.id.nombre_jugador));
    }

    @Test
    public void laFichaDeUnaFilaEsLaDeEsaPersonaYSuFotoSeAmplia() {
        AsistenciasPrePartidoActivity asistencias = asistencias(0);
        Pantalla.fila(lista(asistencias, JugadoresPrePartidoFragment.class), HUGO).findViewById(R.id.bt_ficha).performClick();
        PerfilJugador perfil = abrirSiguiente(asistencias);
        esperar(() -> perfil.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("Hugo Martín", ((TextView) perfil.findViewById(R.id.perfil_nombre)).getText().toString());
        assertEquals("CB Norte", ((TextView) perfil.findViewById(R.id.equipo_nombre)).getText().toString());
        assertEquals("11111111H", ((TextView) perfil.findViewById(R.id.dni)).getText().toString());
        assertEquals(View.GONE, perfil.findViewById(R.id.bloque_observaciones).getVisibility());
        // The fixture gives this player no observations, hiding that block, and two statistics
        // rows.
        assertEquals(2, ((ListView) perfil.findViewById(R.id.listado_estadisticas_jugador)).getCount());

        perfil.findViewById(R.id.perfil_imagen).performClick();
        ImagenDetalle imagen = abrirSiguiente(perfil);
        // The photo's URL is the server's URL plus /img/jugador.png; the wait ends when the loader
        // hides, and the image is then visible.
        assertEquals(servidor.url() + "/img/jugador.png", imagen.getIntent().getStringExtra("url_imagen"));
        esperar(() -> imagen.findViewById(R.id.cargando).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, imagen.findViewById(R.id.imagen_detalle).getVisibility());

        ListView personal = lista(asistencias, PersonalPrePartidoFragment.class);
        esperar(() -> personal.getAdapter() != null);
        // The staff row's profile button opens the coach's profile the same way.
        Pantalla.fila(personal, 0).findViewById(R.id.bt_ficha).performClick();
        PerfilJugador entrenador = abrirSiguiente(asistencias);
        esperar(() -> entrenador.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("Javier Moreno", ((TextView) entrenador.findViewById(R.id.perfil_nombre)).getText().toString());
    }

    @Test
    public void sinFotoNiEscudoLaFichaYElActaSeAbrenConSusDatos() {
        servidor.estado().getAsJsonArray("jugadores").get(0).getAsJsonObject().addProperty("avatar", "");
        servidor.estado().getAsJsonArray("equipos").get(0).getAsJsonObject().addProperty("img", "");
        AsistenciasPrePartidoActivity asistencias = asistencias(0);
        Pantalla.fila(lista(asistencias, JugadoresPrePartidoFragment.class), HUGO).findViewById(R.id.bt_ficha).performClick();
        PerfilJugador perfil = abrirSiguiente(asistencias);
        esperar(() -> perfil.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("Hugo Martín", ((TextView) perfil.findViewById(R.id.perfil_nombre)).getText().toString());
        perfil.findViewById(R.id.perfil_imagen).performClick();
        // With no photo, tapping it starts no activity.
        assertNull(shadowOf(perfil).getNextStartedActivity());

        ListView tarjetas = PrePartidoTest.tarjetas(pre);
        Pantalla.pulsarFila(tarjetas, PrePartidoTest.tarjeta(tarjetas, PrePartidoAdapter.TYPE_ACTA, 0));
        ActaActivity acta = abrirSiguiente(pre);
        esperar(() -> acta.findViewById(R.id.contenido).getVisibility() == View.VISIBLE);
        // The report still opens with the team name when the crest is empty.
        assertEquals("CB Norte", ((TextView) acta.findViewById(R.id.capitan1)).getText().toString());
    }

    @Test
    public void rehechaTrasGirarEnviaLasPaginasQueMuestraYCerradaAntesDeCargarNoFalla() {
        ListView tarjetas = PrePartidoTest.tarjetas(pre);
        Pantalla.pulsarFila(tarjetas, PrePartidoTest.tarjeta(tarjetas, PrePartidoAdapter.TYPE_EQUIPO, 0));
        // Built through a controller from the intent the pre-match screen started, so the activity
        // can be recreated.
        ActivityController<AsistenciasPrePartidoActivity> controlador =
                Robolectric.buildActivity(AsistenciasPrePartidoActivity.class, shadowOf(pre).getNextStartedActivity()).setup();
        esperar(() -> lista(controlador.get(), JugadoresPrePartidoFragment.class).getAdapter() != null);
        // Recreating rebuilds the activity and its pages, which must load again before a row is
        // tapped.
        controlador.recreate();
        AsistenciasPrePartidoActivity asistencias = controlador.get();
        esperar(() -> lista(asistencias, JugadoresPrePartidoFragment.class).getAdapter() != null);
        Pantalla.fila(lista(asistencias, JugadoresPrePartidoFragment.class), MARC).findViewById(R.id.bt_suplente).performClick();

        shadowOf(asistencias).clickMenuItem(R.id.action_enviar);
        esperar(asistencias::isFinishing);
        // The substitute mark made after recreation is what reaches the server.
        assertEquals(2, convocado(204).get("asistencia_tipo").getAsInt());

        // left before the server answers: the players arrive at a page that is gone
        View pagina;
        // Holding servidor's monitor while the second screen is set up and destroyed keeps the
        // players' answer back until the activity is gone; the page view is captured inside so it
        // can still be checked after.
        synchronized (servidor) {
            ActivityController<AsistenciasPrePartidoActivity> salida =
                    Robolectric.buildActivity(AsistenciasPrePartidoActivity.class, asistencias.getIntent()).setup();
            pagina = pagina(salida.get(), JugadoresPrePartidoFragment.class);
            salida.pause().stop().destroy();
        }
        // Passes when the page's big loader is hidden on the destroyed page without the late
        // answer throwing.
        esperar(() -> pagina.findViewById(R.id.cargando_grande).getVisibility() == View.GONE);
    }
}

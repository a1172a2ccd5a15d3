/*
 * Signs in through the Login screen against the local ServidorStub and checks what the app sends
 * and shows. Covered are the launcher target and API base URL, a referee sign-in followed by the
 * pending-match list, and the checks that keep the dialog open on empty fields. Also covered are
 * the contact form for an account the app refuses and password recovery. Each test types into the
 * dialog's fields and presses its buttons, then polls with esperar until the server's state, a
 * toast or the activity's finishing reflects the asynchronous request.
 */
package com.elneto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, sign in, recover the password. */
@Config(qualifiers = "es")
public class LoginTest extends ConServidor {

    private Login abrirLogin() {
        return abrir(new Intent(RuntimeEnvironment.getApplication(), Login.class));
    }

    /** Login's button opens the login dialog, filled with these two texts. */
    private AlertDialog dialogoDeEntrada(Login login, String email, String password) {
        // The button builds an AlertDialog that the test can only reach as the latest dialog, so
        // it is read right after the click.
        login.findViewById(R.id.bt_entrar).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.email)).setText(email);
        ((EditText) dialogo.findViewById(R.id.password)).setText(password);
        return dialogo;
    }

    @Test
    public void elLanzadorAbreLoginContraElServidorConfigurado() {
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Login login = abrir(lanzador);

        assertEquals(View.VISIBLE, login.findViewById(R.id.bt_entrar).getVisibility());
        // The API base comes from the elneto.servidor property set by the base class, with
        // /es/api/ appended.
        assertEquals(servidor.url() + "/es/api/", AppMileyenda.getInstance().getUrl(AppMileyenda.URL_API));
    }

    @Test
    public void elArbitroEntraYVeSusPartidosPendientes() {
        Login login = abrirLogin();
        // The dialog's own enter button sends the sign-in; Login finishes on success, so finishing
        // is the signal to wait on.
        dialogoDeEntrada(login, EMAIL_ARBITRO, PASSWORD_ARBITRO).findViewById(R.id.bt_entrar).performClick();
        esperar(login::isFinishing);

        // The server answers the referee account with session id 7, which the app stores.
        assertEquals(7, AppMileyenda.getInstance().getSesion().getId());
        Principal principal = abrirSiguiente(login);
        ListView lista = principal.findViewById(R.id.listado_partidos_pendientes);
        esperar(() -> lista.getAdapter() != null);
        // There are three pending matches, one for each record state; the first row's fields are
        // checked in full.
        assertEquals(3, lista.getCount());
        View primero = Pantalla.fila(lista, 0);
        assertEquals("CB Norte", Pantalla.texto(primero, R.id.argumento));
        assertEquals("CB Sur", Pantalla.texto(primero, R.id.argumento2));
        assertEquals("Sábado 18:30", Pantalla.texto(primero, R.id.hora));
        assertEquals("2027-01-09", Pantalla.texto(primero, R.id.fecha));
        assertEquals("Pabellón Norte", Pantalla.texto(primero, R.id.lugar));
        assertEquals("Pendiente", Pantalla.texto(primero, R.id.estado_acta));
        assertEquals("Acta enviada", Pantalla.texto(Pantalla.fila(lista, 1), R.id.estado_acta));
        assertEquals("Aplazado", Pantalla.texto(Pantalla.fila(lista, 2), R.id.estado_acta));
    }

    @Test
    public void unCampoVacioNoEnviaYUnaContrasenaErroneaSeQuedaEnLogin() {
        Login login = abrirLogin();
        AlertDialog dialogo = dialogoDeEntrada(login, EMAIL_ARBITRO, "");
        // With an empty password nothing is sent: the same dialog is still latest and still
        // showing.
        dialogo.findViewById(R.id.bt_entrar).performClick();
        assertTrue(dialogo.isShowing());
        assertSame(dialogo, ShadowDialog.getLatestDialog());

        ((EditText) dialogo.findViewById(R.id.password)).setText("silbato");
        dialogo.findViewById(R.id.bt_entrar).performClick();
        // A wrong password is rejected by the server, and the toast arrives asynchronously, so it
        // is polled.
        esperar(() -> "El email o la contraseña no son correctos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // No activity was started, so the user stays on Login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void laCuentaNoAutorizadaEscribeAlContacto() {
        Login login = abrirLogin();
        AlertDialog entrada = dialogoDeEntrada(login, "delegada@elneto.test", "delegada9");
        entrada.findViewById(R.id.bt_entrar).performClick();
        // The refused account gets a new dialog in place of the entry one, so the wait is for a
        // different latest dialog.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != entrada);
        AlertDialog noAutorizado = ShadowAlertDialog.getLatestAlertDialog();
        // The contacts array is read live from the server state, so its size grows when the
        // message arrives.
        JsonArray contactos = servidor.estado().getAsJsonArray("contactos");

        // Sending with an empty explanation keeps the dialog open.
        noAutorizado.findViewById(R.id.bt_enviar).performClick();
        assertTrue(noAutorizado.isShowing());
        ((EditText) noAutorizado.findViewById(R.id.texto_explicacion)).setText("Soy delegada, no árbitra");
        noAutorizado.findViewById(R.id.bt_enviar).performClick();
        assertFalse(noAutorizado.isShowing());
        esperar(() -> contactos.size() == 1);
        // The stored message carries the account's email and aplicacion_id 4 as the app sent them.
        JsonObject contacto = contactos.get(0).getAsJsonObject();
        assertEquals("Soy delegada, no árbitra", contacto.get("mensaje").getAsString());
        assertEquals("delegada@elneto.test", contacto.get("email_contacto").getAsString());
        assertEquals(4, contacto.get("aplicacion_id").getAsInt());
    }

    @Test
    public void recuperaLaContrasenaDesdeElDialogoDeEntrada() {
        Login login = abrirLogin();
        AlertDialog entrada = dialogoDeEntrada(login, EMAIL_ARBITRO, "");
        // The recovery dialog replaces the entry dialog and carries over the email already typed.
        entrada.findViewById(R.id.bt_recuperar_pass).performClick();
        AlertDialog recordar = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(entrada.isShowing());
        EditText email = recordar.findViewById(R.id.email);
        assertEquals(EMAIL_ARBITRO, email.getText().toString());

        // An empty email is refused without leaving the dialog, which stays the latest one.
        email.setText("");
        recordar.findViewById(R.id.bt_entrar).performClick();
        assertSame(recordar, ShadowDialog.getLatestDialog());

        email.setText(EMAIL_ARBITRO);
        recordar.findViewById(R.id.bt_entrar).performClick();
        // The dialog closes once the server answers, and the toast then names the address.
        esperar(() -> !recordar.isShowing());
        assertEquals("Te hemos enviado un email a " + EMAIL_ARBITRO + " para recuperar tu cuenta",
                ShadowToast.getTextOfLatestToast());
    }
}

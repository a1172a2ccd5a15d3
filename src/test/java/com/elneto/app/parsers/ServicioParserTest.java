/*
 * Robolectric tests of how ServicioParser reads the server's envelope {code, op, message,
 * content}. Only code 0 gives a model; in these tests a code with a message shows it in a toast,
 * and one with an empty message shows none. For sessions, a Sesion carries the code, and the app's
 * stored session is cleared. A Login activity is set up before each test so toasts have a screen,
 * and the main looper is idled before a toast is checked.
 */
package com.elneto.app.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elneto.app.AppMileyenda;
import com.elneto.app.Login;
import com.elneto.app.modelos.Sesion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The server's envelope as ServicioParser reads it; code 99 is in PrincipalTest. */
@RunWith(RobolectricTestRunner.class)
public class ServicioParserTest {

    @Before
    public void pantallaQueMuestraLosMensajes() {
        Robolectric.buildActivity(Login.class).setup();
    }

    /**
     * The message goes in unescaped, so it must hold no double quote or backslash.
     */
    private static String sobre(int code, String message, String content) {
        return "{\"code\":" + code + ",\"op\":0,\"message\":\"" + message + "\",\"content\":" + content + "}";
    }

    @Test
    public void elCodigo0EsElUnicoValidoYLosDemasMuestranSuMensaje() {
        assertEquals("[1]", ServicioParser.parseModeloValido(sobre(0, "", "{\"juegos\":[1]}")).getString("juegos"));
        // The same content, sent as a JSON string holding the object, is read the same way.
        assertEquals("[1]", ServicioParser.parseModeloValido(sobre(0, "", "\"{\\\"juegos\\\":[1]}\"")).getString("juegos"));
        assertNull(ServicioParser.parseModeloValido(sobre(422, "", "{}")));
        // Toasts are posted to the main looper; idling it runs them so ShadowToast sees them.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        assertNull(ServicioParser.parseModeloValido(sobre(404, "La notificación no existe", "{}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("La notificación no existe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unaEntradaConCodigo201DevuelveElCodigoYUnaVaciaNadaYAmbasBorranLaSesion() {
        Sesion anterior = new Sesion();
        anterior.setId(7);
        anterior.setToken("abc");
        AppMileyenda.getInstance().setSesion(anterior);

        Sesion sesion = ServicioParser.parseSesion(sobre(201, "Tu cuenta no está autorizada como árbitro", "{}"));
        assertEquals(201, sesion.getCode());
        assertFalse(sesion.isSuccess());
        assertEquals(0, AppMileyenda.getInstance().getSesion().getId());

        // an empty reply gives no session, and clears the stored one too
        AppMileyenda.getInstance().setSesion(anterior);
        assertNull(ServicioParser.parseSesion(""));
        assertEquals(0, AppMileyenda.getInstance().getSesion().getId());
    }
}

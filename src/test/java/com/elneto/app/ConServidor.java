package com.elneto.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elneto.app.modelos.Sesion;
import com.elneto.app.utiles.AppFlavor;
import com.elneto.stub.ServidorStub;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sun.misc.Unsafe;

/**
 * Base of the tests that run the app's jobs against the stand-in server, started once in this
 * process on 127.0.0.1 and reset before every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {

    public static final String EMAIL_ARBITRO = "arbitra@elneto.test";
    public static final String PASSWORD_ARBITRO = "silbato7";

    protected static ServidorStub servidor;

    @BeforeClass
    public static void arrancarServidor() {
        if (servidor == null) {
            servidor = ServidorStub.start(0);
            System.setProperty("elneto.servidor", servidor.url());
        }
    }

    @Before
    public void reiniciarServidor() {
        servidor.reset();
    }

    @After
    public void volverAlSaborDeLaApp() throws ReflectiveOperationException {
        sabor(AppFlavor.REFEREE);
    }

    @After
    public void volverAlServidor() {
        System.setProperty("elneto.servidor", servidor.url());
    }

    /** Points the app at a loopback port where nothing listens: every request fails to connect. */
    protected static void sinConexion() throws IOException {
        try (ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("elneto.servidor", "http://127.0.0.1:" + libre.getLocalPort());
        }
        AppMileyenda.getInstance().configureUrls();
    }

    /** Runs the app as another flavour: BuildConfig.APP_FLAVOR is a constant of the build. */
    protected static void sabor(AppFlavor sabor) throws ReflectiveOperationException {
        Field campo = BuildConfig.class.getField("APP_FLAVOR");
        campo.get(null); // the class initialized first, so that its initializer does not undo this
        Field unico = Unsafe.class.getDeclaredField("theUnsafe");
        unico.setAccessible(true);
        Unsafe unsafe = (Unsafe) unico.get(null);
        unsafe.putObject(unsafe.staticFieldBase(campo), unsafe.staticFieldOffset(campo), sabor);
    }

    /** Stores a live referee session, as a sign-in does. */
    protected void iniciarSesion() {
        JsonObject datos = servidor.abrirSesion(EMAIL_ARBITRO);
        Sesion sesion = new Sesion();
        sesion.setId(datos.get("id").getAsInt());
        sesion.setToken(datos.get("session").getAsString());
        AppMileyenda.getInstance().setSesion(sesion);
    }

    /** The match with this id in the stand-in server's data. */
    protected static JsonObject partido(int id) {
        for (JsonElement partido : servidor.estado().getAsJsonArray("partidos"))
            if (partido.getAsJsonObject().get("id").getAsInt() == id)
                return partido.getAsJsonObject();
        throw new AssertionError("no match " + id);
    }

    /** Runs the main looper until the condition holds, while the app's requests go on. */
    protected void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                fail("the condition did not hold within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the activity the intent names, with that intent, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T abrir(Intent intent) {
        try {
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity that {@code desde} started last. */
    protected <T extends Activity> T abrirSiguiente(Activity desde) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return abrir(intent);
    }
}

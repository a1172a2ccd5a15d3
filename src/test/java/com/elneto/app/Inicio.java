/*
 * Runs the app off-device for a manual look. main starts ServidorStub on a free port and puts its
 * URL in the elneto.servidor property. It then runs the nested Lanzador class through JUnit, so
 * that Robolectric's runner supplies the Android runtime. Lanzador resolves the manifest's
 * launcher intent, builds that activity through its full lifecycle and prints every non-empty text
 * shown in its view tree.
 */
package com.elneto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneto.stub.ServidorStub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the stand-in server on 127.0.0.1, points the app at it, then
 * starts the app in Robolectric as Android would (the Application, then the launcher activity the
 * manifest names) and prints what the first screen shows.
 */
public final class Inicio {

    public static void main(String[] args) {
        ServidorStub servidor = ServidorStub.start(0);
        System.setProperty("elneto.servidor", servidor.url());
        System.out.println("Stand-in server: " + servidor.url());
        // Robolectric needs its own runner, so the launch goes through JUnitCore; failures are
        // collected and printed rather than thrown.
        Result resultado = JUnitCore.runClasses(Lanzador.class);
        for (Failure fallo : resultado.getFailures()) {
            System.out.println(fallo.getTrace());
        }
        servidor.stop();
        // The server is stopped first, and the exit status is 0 only when the launch test passed.
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Lanzador {

        @Test
        public void abrirLaPrimeraPantalla() throws Exception {
            Context contexto = RuntimeEnvironment.getApplication();
            Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
            Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity actividad = Robolectric.buildActivity(clase, lanzador).setup().get();
            System.out.println("Screen: " + clase.getSimpleName());
            imprimir(actividad.getWindow().getDecorView());
        }

        private static void imprimir(View vista) {
            // isShown is false for any view under a hidden parent, so returning here skips whole
            // hidden subtrees.
            if (!vista.isShown()) {
                return;
            }
            if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
                System.out.println("  " + ((TextView) vista).getText());
            }
            if (vista instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                    imprimir(((ViewGroup) vista).getChildAt(i));
                }
            }
        }
    }
}

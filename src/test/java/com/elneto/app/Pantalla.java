package com.elneto.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** What the tests of the lists read and do on a screen, as the user sees and touches it. */
final class Pantalla {

    private Pantalla() {
    }

    /** Row i of a list or grid, as its adapter draws it. */
    static View fila(AdapterView<?> lista, int i) {
        return lista.getAdapter().getView(i, null, lista);
    }

    static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    static void pulsarFila(AdapterView<?> lista, int i) {
        lista.performItemClick(fila(lista, i), i, lista.getAdapter().getItemId(i));
    }

    /** The drawable resource an ImageView shows, or a view's background was made from. */
    static int imagen(View vista) {
        return shadowOf(vista instanceof ImageView ? ((ImageView) vista).getDrawable() : vista.getBackground()).getCreatedFromResId();
    }

    /** The pull-down gesture's end: the layout calls its refresh listener. */
    static void tirar(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        java.lang.reflect.Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(swipe)).onRefresh();
    }
}

/*
 * Edits the pre-match attendance of one team in a match and sends it to the server. onCreate reads
 * the match, team and competition type from the intent extras and builds a ViewPager with a
 * players page, plus a staff page for team competitions. EnviarAsistenciasTask collects players
 * and staff from the two fragments, posts them as JSON to API version 5, and on success sets
 * ASISTENCIAS_ACTUALIZADAS_RESULT and optionally finishes. Back and home go through
 * SaveWarningDialog, which either leaves or sends. Importing first sends the current list, then
 * opens ImportarJugadorActivity and rebuilds the pager when an import is reported.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elneto.app.componentes.MyAsyncTask;
import com.elneto.app.componentes.SlidingTabLayout;
import com.elneto.app.dialogs.SaveWarningDialog;
import com.elneto.app.fragments.JugadoresPrePartidoFragment;
import com.elneto.app.fragments.PersonalPrePartidoFragment;
import com.elneto.app.modelos.Jugador;
import com.elneto.app.modelos.Modelo;
import com.elneto.app.modelos.Partido;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;
import com.elneto.app.webservices.Conector;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsistenciasPrePartidoActivity extends AppCompatActivity {
    /**
     * Result code the caller receives after a successful send. The returned intent carries no
     * extras.
     */
    public static final int ASISTENCIAS_ACTUALIZADAS_RESULT = 205;

    public static final int REQUEST_IMPORTAR_JUGADOR = 1;

    private Context contexto;
    private Activity actividad;
    private int equipoOrden;
    /**
     * The match id and team order go into both fragments and into the request. equipoId and
     * equipoNombre are passed only to the import activity.
     */
    private int idPartido;
    private String equipoNombre;
    private int equipoId;
    private int tipoCompeticion;
    private boolean puedeImportar;
    /**
     * Only the send menu item checks and sets this flag, and onPostExecute clears it. Repeated
     * taps on that item therefore cannot start a second send while one is running.
     */
    private boolean loading = false;
    private SlidingTabLayout mSlidingTabLayout;
    private JugadoresPrePartidoFragment fragmentJugadores;
    private PersonalPrePartidoFragment fragmentPersonal;
    private Toolbar toolbar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMPORTAR_JUGADOR:
                // A fresh adapter, together with getItemPosition returning POSITION_NONE, makes
                // the pager drop its old pages and build new fragments, which reload the team
                // after the import. The tab layout is then bound to the pager again, as in
                // onCreate.
                if (resultCode == ImportarJugadorActivity.RESULT_IMPORTADO_JUGADOR) {
                    adapter = new SectionsPagerAdapter(getSupportFragmentManager());

                    mViewPager.setAdapter(adapter);
                    mViewPager.setOffscreenPageLimit(2);

                    if (this.tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS) {

                        mSlidingTabLayout.setVisibility(View.VISIBLE);

                        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                            @Override
                            public int getIndicatorColor(int position) {
                                return getResources().getColor(R.color.amarilloSupernova);
                            }

                        });

                        mSlidingTabLayout.setCustomTabView(R.layout.custom_tab,
                                R.id.customText);

                        mSlidingTabLayout.setViewPager(mViewPager);
                    } else {
                        mSlidingTabLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private FragmentStatePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asistencias_pre_partido);

        contexto = this;
        actividad = this;

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0f);

        // Missing extras leave the int fields at 0 and puedeImportar false, and a false
        // puedeImportar keeps the import menu variant from being inflated.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            if (extras.containsKey("equipo_nombre")) {

                getSupportActionBar().setTitle(extras.getString("equipo_nombre"));

            }

            if (extras.containsKey("partido_id")) {
                this.idPartido = extras.getInt("partido_id");
            }

            if (extras.containsKey("equipo_orden")) {
                this.equipoOrden = extras.getInt("equipo_orden");
            }

            if (extras.containsKey("equipo_nombre")) {
                this.equipoNombre = extras.getString("equipo_nombre");
            }

            if (extras.containsKey("equipo_id")) {
                this.equipoId = extras.getInt("equipo_id");
            }

            if (extras.containsKey("tipo_competicion")) {
                this.tipoCompeticion = extras.getInt("tipo_competicion");
            }

            if (extras.containsKey("puede_importar")) {
                this.puedeImportar = extras.getBoolean("puede_importar");
            }

        }

        // Create the adapter that will return a fragment for each section
        // of the activity.
        adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(2);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        // Only team competitions show tabs, matching the two pages from getCount. Otherwise the
        // single players page has no tab bar.
        if (this.tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS) {
            mSlidingTabLayout.setVisibility(View.VISIBLE);

            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.amarilloSupernova);
                }

            });

            mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, R.id.customText);

            mSlidingTabLayout.setViewPager(mViewPager);
        } else {
            mSlidingTabLayout.setVisibility(View.GONE);
        }

        // Analytics runs only outside debug. The user id tag is the session id, and getSesion
        // builds a Sesion when none is cached.
        if (!Log.debug) {
            AppMileyenda application = (AppMileyenda) getApplication();

            Tracker mTracker = application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);

            if (AppMileyenda.getInstance().getSesion() != null) {
                mTracker.set("&uid", Integer.toString(AppMileyenda.getInstance().getSesion().getId()));
            }

            // Habilitar el tracking
            mTracker.enableAdvertisingIdCollection(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (this.tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS) {
            if (this.puedeImportar) {
                getMenuInflater().inflate(R.menu.asistencias_pre_partido_equipos, menu);
            } else {
                getMenuInflater().inflate(R.menu.asistencias_pre_partido, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.asistencias_pre_partido, menu);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key never leaves directly. The warning dialog chooses between leaving
        // and sending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveWarning();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            showSaveWarning();

            return true;
        } else if (id == R.id.action_enviar) {

            if (!this.loading) {
                this.loading = true;
                // cerrar true: a successful send also finishes the activity.
                EnviarAsistenciasTask enviarAsistencias = new EnviarAsistenciasTask(true);
                enviarAsistencias.execute();
            }

            return true;
        } else if (id == R.id.action_importar) {
            // Comprobamos que existe el view pager.
            if (mViewPager != null && this.puedeImportar) {
                // A custom yes/no dialog. It is cancelable, so back dismisses it the same way "no"
                // does.
                final Dialog pregunta = new Dialog(this);
                pregunta.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pregunta.setContentView(R.layout.popup_pregunta);
                pregunta.setCancelable(true);

                // Cambiamos el título del popup
                TextView titulo = (TextView) pregunta.findViewById(R.id.titulo_popup);
                titulo.setText(getString(R.string.atencion));

                TextView mensajePopup = (TextView) pregunta
                        .findViewById(R.id.mensaje_popup);

                mensajePopup.setTextSize(14f);

                // Page 1 is the staff page, so the warning text and the "personal" extra both
                // follow the page being viewed.
                if (mViewPager.getCurrentItem() == 1) {
                    mensajePopup
                            .setText(R.string.alerta_importar_personal);
                } else {
                    mensajePopup
                            .setText(R.string.alerta_importar_jugador);
                }

                FrameLayout no = (FrameLayout) pregunta
                        .findViewById(R.id.no);

                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pregunta.dismiss();
                    }
                });

                FrameLayout si = (FrameLayout) pregunta
                        .findViewById(R.id.si);

                si.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Sends the current selection without closing, so choices made so far are
                        // saved. The import activity starts right away and does not wait for the
                        // send to finish.
                        EnviarAsistenciasTask enviarAsistencias = new EnviarAsistenciasTask(false);
                        enviarAsistencias.execute();

                        Intent i = new Intent(actividad, ImportarJugadorActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("equipo_id", equipoId);
                        bundle.putString("equipo_nombre", equipoNombre);
                        bundle.putBoolean("personal",
                                mViewPager.getCurrentItem() == 1);

                        i.putExtras(bundle);

                        // The answer returns to onActivityResult under REQUEST_IMPORTAR_JUGADOR.
                        startActivityForResult(i, REQUEST_IMPORTAR_JUGADOR);
                        pregunta.dismiss();
                    }
                });

                pregunta.show();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSaveWarning() {
        final SaveWarningDialog dialog = new SaveWarningDialog();
        // "Leave" calls onBackPressed, which does not pass through onKeyDown, so the warning does
        // not reopen. "Save" sends and closes only if the send succeeds.
        dialog.show(this, this::onBackPressed, this::enviarAsistencias);
    }

    private void enviarAsistencias() {
        final EnviarAsistenciasTask enviarAsistencias = new EnviarAsistenciasTask(true);
        enviarAsistencias.execute();
    }

    /**
     * Builds pages on demand. getCount, getItem and getPageTitle all branch on tipoCompeticion,
     * which is fixed once onCreate has read the extras.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Number of pages
        @Override
        public int getCount() {

            // Example: a non-team competition gives 1 page, so getItem is only asked for position
            // 0.
            if (tipoCompeticion != Partido.COMPETICION_PARTIDO_EQUIPOS) {
                return 1;
            } else {
                return 2;
            }

        }

        // Fragment shown at the given page
        @Override
        public Fragment getItem(int position) {

            // Each call builds a new fragment and stores it in the field, so the send task reads
            // the instance created or restored last. Both pages get the same match id and team
            // order.
            if (tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS) {
                switch (position) {
                    case 0:

                        Bundle bundleLocal = new Bundle();
                        bundleLocal.putInt("partido_id", idPartido);
                        bundleLocal.putInt("equipo_orden", equipoOrden);

                        fragmentJugadores = new JugadoresPrePartidoFragment();
                        fragmentJugadores.setArguments(bundleLocal);

                        return fragmentJugadores;

                    case 1:

                        Bundle bundlePersonal = new Bundle();
                        bundlePersonal.putInt("partido_id", idPartido);
                        bundlePersonal.putInt("equipo_orden", equipoOrden);

                        fragmentPersonal = new PersonalPrePartidoFragment();
                        fragmentPersonal.setArguments(bundlePersonal);

                        return fragmentPersonal;
                    default:
                        return null;
                }
            } else {
                switch (position) {
                    case 0:

                        Bundle bundle = new Bundle();
                        bundle.putInt("partido_id", idPartido);
                        bundle.putInt("equipo_orden", equipoOrden);

                        fragmentJugadores = new JugadoresPrePartidoFragment();
                        fragmentJugadores.setArguments(bundle);

                        return fragmentJugadores;

                    default:
                        return null;
                }
            }
        }

        // A restored pager hands back its saved fragments without calling getItem, so the fields
        // also take whichever instance is shown.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof JugadoresPrePartidoFragment) {
                fragmentJugadores = (JugadoresPrePartidoFragment) fragment;
            } else if (fragment instanceof PersonalPrePartidoFragment) {
                fragmentPersonal = (PersonalPrePartidoFragment) fragment;
            }
            return fragment;
        }

        // Page position of an item; POSITION_NONE makes the pager recreate every page
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        // Page title
        @Override
        public CharSequence getPageTitle(int position) {

            if (tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS) {
                switch (position) {
                    case 0:
                        return getString(R.string.jugadores).toUpperCase();
                    case 1:
                        return getString(R.string.personal).toUpperCase();
                }
                return null;
            } else {
                // This branch lists both titles, but with getCount at 1 only position 0 is asked
                // for.
                switch (position) {
                    case 0:
                        return getString(R.string.jugadores).toUpperCase();
                    case 1:
                        return getString(R.string.personal).toUpperCase();
                }

                return null;
            }

        }
    }

    /**
     * Sends the attendance list for this match and team. cerrar decides whether a successful send
     * also finishes the activity.
     */
    private class EnviarAsistenciasTask extends MyAsyncTask<String, Void, Modelo> {
        /**
         * Each send creates a new task and so a new Conector, so parameters never carry over
         * between sends.
         */
        private final Conector conector = new Conector("arbitros/enviar_asistencias_prepartido");
        private Dialog dialog;
        private ArrayList<Jugador> jugadores;
        private boolean cerrar;

        public EnviarAsistenciasTask(boolean cerrar) {
            this.cerrar = cerrar;
        }

        @Override
        protected Modelo doInBackground(String... params) {
            try {
                conector.addParam("partido_id", idPartido);
                conector.addParam("equipo_orden", equipoOrden);

                JSONArray jugadoresArray = new JSONArray();

                // An empty or missing list still sends an empty "equipo" array.
                if (jugadores != null && jugadores.size() > 0) {
                    for (Jugador jugador : jugadores) {
                        JSONObject jugadorObject = new JSONObject();

                        jugadorObject.put("jugador_id", jugador.getPlayerId());
                        jugadorObject.put("asistencia", jugador.getAttendance());
                        jugadorObject.put("asistencia_tipo", jugador.getAttendanceType());
                        // A missing dorsal is sent as an empty string, and the captain flag is
                        // sent as 1 or 0.
                        jugadorObject.put("dorsal", Utiles.isNotEmpty(jugador.getDorsal()) ? jugador.getDorsal() : "");
                        jugadorObject.put("capitan", jugador.isCaptain() ? 1 : 0);

                        jugadoresArray.put(jugadorObject);
                    }
                }

                conector.addParam("equipo", jugadoresArray);

                // Any exception while building, sending or parsing is caught below. Returning null
                // keeps the activity open in onPostExecute.
                return ServicioParser.parseModeloValido(conector.send(AppMileyenda.API_VERSION_5));
            } catch (Exception e) {
                e.printStackTrace();
                // Posted through runOnUiThread, so the toast is shown on the main thread whichever
                // thread runs this method.
                runOnUiThread(() -> Toast.makeText(actividad, R.string.noconex, Toast.LENGTH_LONG).show());

                return null;
            }
        }

        @Override
        protected void onPostExecute(Modelo modelo) {
            // On failure the dialog closes with no result, and the activity stays open. The
            // parser shows the server's message, doInBackground a lost connection.
            loading = false;
            dialog.cancel();
            if (modelo != null && modelo.isSuccess()) {
                Intent retorno = new Intent();

                // The result is set before the optional finish, so a later close by back also
                // reports the update.
                AsistenciasPrePartidoActivity.this.setResult(ASISTENCIAS_ACTUALIZADAS_RESULT, retorno);

                // Without cerrar, as on the import path, the activity stays open even after
                // success.
                if (cerrar) {
                    AsistenciasPrePartidoActivity.this.finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs before the send. It shows a non-cancelable loading dialog that onPostExecute
            // cancels, and copies the fragments' lists into jugadores for the background step.
            dialog = DialogUtils.showLoading(actividad);
            dialog.setCancelable(false);
            jugadores = new ArrayList<>();

            // From the players page only the selected players are sent, while every entry from the
            // staff page is sent.
            if (fragmentJugadores.getSelectedPlayers() != null
                    && fragmentJugadores.getSelectedPlayers().size() > 0) {
                jugadores.addAll(fragmentJugadores.getSelectedPlayers());
            }

            // The staff page only exists for team competitions
            if (fragmentPersonal != null && fragmentPersonal.getPlayers() != null
                    && fragmentPersonal.getPlayers().size() > 0) {
                jugadores.addAll(fragmentPersonal.getPlayers());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Visible time is reported to analytics only outside debug, paired with onStop.
        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }
}

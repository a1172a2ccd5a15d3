/*
 * Shows a match's statistics in a swipeable pager. onCreate reads the match id, finished flag,
 * competition type and import permission from the launching intent, then builds a
 * SectionsPagerAdapter that passes those same four values to each fragment it creates. Team
 * competitions get two pages, players and staff, with a tab strip bound to the pager. Other
 * competitions, and builds whose flavor is participacion, get a single page and the strip is
 * hidden. Analytics start and stop reports in onStart and onStop, like the tracker request in
 * onCreate, happen only when Log.debug is false.
 */
package com.elneto.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elneto.app.componentes.SlidingTabLayout;
import com.elneto.app.fragments.EstadisticasPartidoFragment;
import com.elneto.app.fragments.PersonalPartidoFragment;
import com.elneto.app.modelos.Partido;
import com.elneto.app.utiles.Log;

import java.util.Locale;

import com.google.android.gms.analytics.GoogleAnalytics;

@SuppressLint("ValidFragment")
public class EstadisticasActivity extends AppCompatActivity {
    /**
     * Filled from the intent extras in onCreate; each keeps its default (0 or false) when its key
     * is absent, and all four are forwarded unchanged to every fragment built in getItem.
     */
    private int idPartido;
    private Activity actividad;
    private boolean finalizado;
    private int tipoCompeticion;
    private boolean puedeImportar;
    private Toolbar toolbar;
    /**
     * Point at the most recently created page fragments; getItem overwrites them each time the
     * adapter builds a new instance.
     */
    private EstadisticasPartidoFragment estadisticasFragment;
    private PersonalPartidoFragment personalFragment;


    public static final int ESTADISTICAS_ACTUALIZADAS_RESULT = 205;

    private ViewPager mViewPager;

    private FragmentStatePagerAdapter adapter;

    private SlidingTabLayout mSlidingTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estadisticas);

        AppMileyenda.getInstance().setActivityPrincipal(this);
        actividad = this;


        // Any exception while reading the extras, such as a null extras bundle, is swallowed, so
        // the fields keep their defaults and the screen still opens.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("partido_id")) {
                idPartido = extras.getInt("partido_id");
            }
            if (extras.containsKey("finalizado")) {
                finalizado = extras.getBoolean("finalizado");
            }
            if (extras.containsKey("tipo_competicion")) {
                tipoCompeticion = extras.getInt("tipo_competicion");
            }
            if (extras.containsKey("puede_importar")) {
                puedeImportar = extras.getBoolean("puede_importar");
            }

        } catch (Exception e) {
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar_detalles);
        // The title, like the page count and tab visibility, depends first on the build flavor.
        toolbar.setTitle(BuildConfig.APP_FLAVOR.isParticipacion() ? R.string.participacion : R.string.estadisticas);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.pager_partido_detalle);
        adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // A limit of 2 covers both possible pages, so once created they are kept alive while
        // swiping instead of being destroyed and rebuilt.
        mViewPager.setOffscreenPageLimit(2);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        // Tab visibility mirrors getCount: the strip is shown and attached to the pager only in
        // the one case where the adapter reports two pages.
        if (BuildConfig.APP_FLAVOR.isParticipacion()) {
            mSlidingTabLayout.setVisibility(View.GONE);
        } else if (tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS) {
            mSlidingTabLayout.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    // Every tab position gets the same indicator colour.
                    return getResources().getColor(R.color.amarilloSupernova);
                }

            });

            mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, R.id.customText);
            mSlidingTabLayout.setViewPager(mViewPager);
        } else {
            mSlidingTabLayout.setVisibility(View.GONE);
        }

        if (!Log.debug) {
            AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }
    }

    /**
     * Inner class, so it reads tipoCompeticion and the other values straight from the enclosing
     * activity each time it builds a fragment.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Example: a team match in a non-participacion build gives 2; a participacion build
            // gives 1 whatever the competition type, so position 1 is never requested there.
            if (BuildConfig.APP_FLAVOR.isParticipacion()) {
                return 1;
            } else {
                return tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS ? 2 : 1;
            }
        }

        @Override
        public int getItemPosition(Object object) {

            // Returning POSITION_NONE for every object makes the pager discard and recreate all
            // pages on notifyDataSetChanged instead of keeping the existing fragments.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale; any position other than 0
            // or 1 gets a null title.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.jugadores).toUpperCase(l);
                case 1:
                    return getString(R.string.personal).toUpperCase(l);
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Both branches build page 0 identically; only team competitions add the staff page at
            // position 1, and an unmatched position returns null.
            if (tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS) {
                switch (position) {
                    case 0:
                        Bundle args = new Bundle();
                        // The fragment gets the match id under the key id_partido, not the
                        // partido_id key this activity read it from.
                        args.putInt("id_partido", idPartido);
                        args.putBoolean("finalizado", finalizado);
                        args.putBoolean("puede_importar", puedeImportar);
                        args.putInt("tipo_competicion", tipoCompeticion);
                        estadisticasFragment = new EstadisticasPartidoFragment();
                        estadisticasFragment.setArguments(args);
                        fragment = estadisticasFragment;
                        break;
                    case 1:
                        Bundle argsPersonal = new Bundle();
                        argsPersonal.putInt("id_partido", idPartido);
                        argsPersonal.putBoolean("finalizado", finalizado);
                        argsPersonal.putBoolean("puede_importar", puedeImportar);
                        argsPersonal.putInt("tipo_competicion", tipoCompeticion);
                        personalFragment = new PersonalPartidoFragment();
                        personalFragment.setArguments(argsPersonal);
                        fragment = personalFragment;
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        Bundle args = new Bundle();
                        args.putInt("id_partido", idPartido);
                        args.putBoolean("finalizado", finalizado);
                        args.putBoolean("puede_importar", puedeImportar);
                        args.putInt("tipo_competicion", tipoCompeticion);
                        estadisticasFragment = new EstadisticasPartidoFragment();
                        estadisticasFragment.setArguments(args);
                        fragment = estadisticasFragment;
                        break;

                }
            }
            return fragment;
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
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

package com.elneto.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elneto.app.componentes.SlidingTabLayout;
import com.elneto.app.fragments.JugadoresMinutoFragment;
import com.elneto.app.fragments.PersonalMinutoFragment;
import com.elneto.app.modelos.Partido;
import com.elneto.app.utiles.Log;
import com.elneto.app.utiles.Utiles;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Hosts a JugadoresMinutoFragment page and, only when tipoCompeticion is 2, a second
 * PersonalMinutoFragment page behind tabs.
 */
public class JugadoresMinutoActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Activity actividad;
    private SectionsPagerAdapter adapter;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private int idPartido;
    private int tipoCompeticion;
    private String nombreEquipo;
    private int orden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jugadores_minuto);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        actividad = this;


        // The tracker is fetched only in non-debug builds; the same flag guards the onStart and
        // onStop calls.
        if (!Log.debug) {
            AppMileyenda application = (AppMileyenda) getApplication();
            application.getTracker(AppMileyenda.TrackerName.APP_TRACKER);
        }

        // Every extra is optional. A missing key leaves idPartido, orden and tipoCompeticion at 0
        // and nombreEquipo null, and those defaults reach the fragments.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("partido_id"))
                idPartido = b.getInt("partido_id");
            if (b.containsKey("orden"))
                orden = b.getInt("orden");
            if (b.containsKey("tipo_competicion"))
                tipoCompeticion = b.getInt("tipo_competicion");
            if (b.containsKey("equipo_nombre"))
                nombreEquipo = b.getString("equipo_nombre");
        }

        // The title stays empty unless a non-empty team name arrived.
        if(Utiles.isNotEmpty(nombreEquipo))
            getSupportActionBar().setTitle(nombreEquipo);

        // The fields above must be read before the adapter is set, because the adapter reads them
        // when it builds each page.
        mViewPager = (ViewPager) findViewById(R.id.pager);

        adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(adapter);
        // There are at most two pages, so a limit of 2 keeps every page alive while swiping.
        mViewPager.setOffscreenPageLimit(2);


        mSlidingTabLayout = findViewById(R.id.sliding_tabs);

        // This must agree with getCount() and getItem(). Tabs only make sense when the adapter has the second
        // page.
        if(tipoCompeticion==Partido.COMPETICION_PARTIDO_EQUIPOS) {

            mSlidingTabLayout.setVisibility(View.VISIBLE);

            //Coloreamos la pestaña seleccionada
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.amarilloSupernova);
                }

            });

            //Seteamos un layout personalizado para las pestañas
            mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, R.id.customText);

            //connect the two together
            mSlidingTabLayout.setViewPager(mViewPager);
        }
        else
            mSlidingTabLayout.setVisibility(View.GONE);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if(id==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads idPartido, orden and tipoCompeticion from the activity each time a page is built.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            // This must match the positions getItem() and getPageTitle() handle. A value of 2 gives pages 0 and 1;
            // any other value gives only page 0.
            return tipoCompeticion != Partido.COMPETICION_PARTIDO_EQUIPOS ? 1 : 2;
        }

        // Returns fragment to be displayed per page position
        @Override
        public Fragment getItem(int position) {
            // Both branches build page 0 the same way, and only type 2 adds page 1. A position
            // outside the count returns null.
            if(tipoCompeticion==Partido.COMPETICION_PARTIDO_EQUIPOS) {
                switch (position) {

                    case 0:
                        // Create Bundle for arguments to the Fragment we are going to create
                        Bundle bundle = new Bundle();
                        // Only partido_id and orden are forwarded; tipoCompeticion and the team
                        // name stay in the activity.
                        bundle.putInt("partido_id", idPartido);
                        bundle.putInt("orden", orden);
                        // Create new JugadoresMinutoFragment and return it
                        Fragment fragment = new JugadoresMinutoFragment();
                        fragment.setArguments(bundle);
                        return fragment;

                    case 1:
                        // Create Bundle for arguments to the Fragment we are going to create
                        Bundle bundlePersonal = new Bundle();
                        bundlePersonal.putInt("partido_id", idPartido);
                        bundlePersonal.putInt("orden", orden);
                        // Create new PersonalMinutoFragment and return it
                        Fragment personalFragment = new PersonalMinutoFragment();
                        personalFragment.setArguments(bundlePersonal);
                        return personalFragment;

                }
                return null;
            }
            else{
                switch (position) {
                    case 0:
                        // Create Bundle for arguments to the Fragment we are going to create
                        Bundle bundle = new Bundle();
                        bundle.putInt("partido_id", idPartido);
                        bundle.putInt("orden", orden);
                        // Create new JugadoresMinutoFragment and return it
                        Fragment fragment = new JugadoresMinutoFragment();
                        fragment.setArguments(bundle);
                        return fragment;
                }
                return null;
            }

        }


        @Override
        public int getItemPosition(Object o) {
            return POSITION_NONE;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the order used by getItem(): 0 is R.string.jugadores and 1 is
            // R.string.personal. Both are upper-cased with the default locale.
            switch (position) {
                case 0:
                    return getString(R.string.jugadores).toUpperCase();
                case 1:
                    return getString(R.string.personal).toUpperCase();
            }
            return null;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This uses the same debug check as onCreate and onStop, so each start call has a matching
        // stop call.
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

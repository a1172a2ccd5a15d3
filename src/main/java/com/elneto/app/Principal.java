package com.elneto.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elneto.app.componentes.SlidingTabLayout;
import com.elneto.app.fragments.PartidosFinalizadosFragment;
import com.elneto.app.fragments.PendientesFragment;
import com.elneto.app.utiles.Log;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Main screen after sign-in: the pending and the finished matches as two tabs, and the way into
 * the notifications. Activity results are not overridden here, so they reach the fragments that
 * asked for them.
 */
public class Principal extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal);

		// ServicioParser shows the server's messages through this activity.
		AppMileyenda.getInstance().setActivityPrincipal(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_principal);
		setSupportActionBar(toolbar);

		ViewPager viewPager = (ViewPager) findViewById(R.id.pager_principal);
		viewPager.setAdapter(new PartidosPagerAdapter(getSupportFragmentManager()));

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.amarilloSupernova);
			}
		});
		slidingTabLayout.setCustomTabView(R.layout.custom_tab, R.id.customText);
		slidingTabLayout.setViewPager(viewPager);

		if(!Log.debug) {
			((AppMileyenda)getApplication()).getTracker(AppMileyenda.TrackerName.APP_TRACKER);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.principal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_notificaciones) {
			startActivity(new Intent(this, NotificacionesActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!Log.debug) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(!Log.debug) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}

	/**
	 * The one-argument constructor keeps the behaviour that calls setUserVisibleHint, which is
	 * what loads the finished matches when their tab is shown.
	 */
	private class PartidosPagerAdapter extends FragmentPagerAdapter {

		PartidosPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new PendientesFragment();
			}
			return new PartidosFinalizadosFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.pendientes : R.string.finalizados);
		}
	}
}

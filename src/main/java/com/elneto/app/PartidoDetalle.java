/*
 * Shows one match's details as swipeable tabs. onCreate copies the match, tournament and captain
 * data from the intent extras into fields, titles the toolbar with the round name, and connects
 * SectionsPagerAdapter to the ViewPager and the SlidingTabLayout. The adapter builds each tab's
 * fragment on request and passes those fields to it as arguments; team competitions get four tabs
 * and every other type gets three. The report menu item runs LoginWebTask, which fetches a login
 * token in the background, and a non-empty token is handed to openReportInBrowser, which opens a
 * server page through an ACTION_VIEW intent. Analytics calls are skipped whenever Log.debug is
 * true.
 */
package com.elneto.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elneto.app.componentes.SlidingTabLayout;
import com.elneto.app.fragments.EstadisticasPartidoFragment;
import com.elneto.app.fragments.ObservacionesFragment;
import com.elneto.app.fragments.PartidoFragment;
import com.elneto.app.fragments.PersonalPartidoFragment;
import com.elneto.app.modelos.Partido;
import com.elneto.app.parsers.ServicioParser;
import com.elneto.app.utiles.DialogUtils;
import com.elneto.app.utiles.Log;
import com.elneto.app.webservices.Conector;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

@SuppressLint("ValidFragment")
public class PartidoDetalle extends AppCompatActivity {

	/**
	 * Stays 0 when the "partido_id" extra is absent, and that 0 then goes into every fragment's
	 * arguments and into the report URL.
	 */
	private int idPartido = 0;
	private String idTorneo;
	private boolean finalizado;
	private int capitan1Id, capitan2Id;
	private String capitan1Nombre, capitan2Nombre, nombreJornada, fechaPartido;
	/**
	 * Selects the tab set: only Partido.COMPETICION_PARTIDO_EQUIPOS gives four tabs, and any other
	 * value, including the default 0 when the extra is missing, gives three.
	 */
	private int tipoCompeticion;
	private Activity actividad;

	public static final int ACTA_ACTUALIZADA_RESULT = 205;
	private Dialog loadingDialog;

	private Toolbar toolbar;
	private ViewPager mViewPager;
	private FragmentStatePagerAdapter adapter;
	private SlidingTabLayout mSlidingTabLayout;

	private PartidoFragment partidoFragment;
	private EstadisticasPartidoFragment estadisticasFragment;
	private PersonalPartidoFragment personalFragment;
	private ObservacionesFragment observacionesFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jugar_partido_torneo_activity);

		AppMileyenda.getInstance().setActivityPrincipal(this);

		actividad = this;

		// All reads share one try block, so if one read throws, the reads after it are skipped and
		// those fields keep their default values.
		try{
			Bundle bundle = getIntent().getExtras();
			// Read without a containsKey check, like fecha_partido below, so a missing key leaves
			// the field null.
			idTorneo = bundle.getString("torneo_id");
			if(bundle.containsKey("partido_id"))
				idPartido = bundle.getInt("partido_id");
			if(bundle.containsKey("finalizado"))
				finalizado = bundle.getBoolean("finalizado");
			if(bundle.containsKey("capitan1_id"))
				capitan1Id = bundle.getInt("capitan1_id");
			if(bundle.containsKey("capitan2_id"))
				capitan2Id = bundle.getInt("capitan2_id");
			if(bundle.containsKey("capitan1_nombre"))
				capitan1Nombre = bundle.getString("capitan1_nombre");
			if(bundle.containsKey("capitan2_nombre"))
				capitan2Nombre = bundle.getString("capitan2_nombre");
			if(bundle.containsKey("tipo_competicion"))
				tipoCompeticion = bundle.getInt("tipo_competicion");
			if(bundle.containsKey("nombre_jornada"))
				nombreJornada = bundle.getString("nombre_jornada");

			fechaPartido = bundle.getString("fecha_partido");

		}catch(Exception e){}

		toolbar = (Toolbar) findViewById(R.id.tool_bar_detalles);
		// Uses the round name from the extras, which is null if "nombre_jornada" was not sent.
		toolbar.setTitle(nombreJornada);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mViewPager = (ViewPager) findViewById(R.id.pager_partido_detalle);
		adapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(adapter);
		// A limit of 3 on each side covers every page of a four-tab set from any position, so the
		// pager keeps all the fragments alive instead of rebuilding them while the user swipes.
		mViewPager.setOffscreenPageLimit(3);

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

		// Returns the same colour for every position, so all tabs share one indicator colour.
		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.amarilloSupernova);
			}
		});
		mSlidingTabLayout.setCustomTabView(R.layout.custom_tab_adaptable, R.id.customText);
		mSlidingTabLayout.setViewPager(mViewPager);

		// The tracker is only requested outside debug mode, and the returned value is not kept.
		if(!Log.debug) {
			((AppMileyenda)getApplication()).getTracker(AppMileyenda.TrackerName.APP_TRACKER);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.partido_detalle, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}else if(R.id.action_review_report == id) {
            new LoginWebTask(actividad, token -> {
                openReportInBrowser(token);
            }).execute();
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
	 * Positions depend on tipoCompeticion: team competitions use Partido, Estadísticas, Personal
	 * and Observaciones at positions 0 to 3, and other types leave out Personal, so Observaciones
	 * moves to position 2. getItem, getCount and getPageTitle must keep this same order.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each call creates a new fragment and overwrites the matching field, so the field always
		 * points to the fragment created most recently. The data reaches the fragment only through
		 * its arguments bundle.
		 */
		@Override
		public Fragment getItem(int position) {

			//Tipo 2: incluye la pestaña de personal
			if(tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS){

				if (position == 0){

					Bundle bundle = new Bundle();
					bundle.putInt("id_partido", idPartido);
					bundle.putBoolean("finalizado", finalizado);

					partidoFragment = new PartidoFragment();
					partidoFragment.setArguments(bundle);

					return partidoFragment;

				}else if (position == 1){

					// The statistics page and the personnel page get the same captain ids, captain
					// names and competition type.
					Bundle bundle = new Bundle();
					bundle.putInt("id_partido", idPartido);
					bundle.putInt("capitan1_id", capitan1Id);
					bundle.putInt("capitan2_id", capitan2Id);
					bundle.putString("capitan1_nombre", capitan1Nombre);
					bundle.putString("capitan2_nombre", capitan2Nombre);
					bundle.putBoolean("finalizado", finalizado);
					bundle.putInt("tipo_competicion", tipoCompeticion);

					estadisticasFragment = new EstadisticasPartidoFragment();
					estadisticasFragment.setArguments(bundle);

					return estadisticasFragment;

				}else if (position == 2){

					Bundle bundle = new Bundle();
					bundle.putInt("id_partido", idPartido);
					bundle.putInt("capitan1_id", capitan1Id);
					bundle.putInt("capitan2_id", capitan2Id);
					bundle.putString("capitan1_nombre", capitan1Nombre);
					bundle.putString("capitan2_nombre", capitan2Nombre);
					bundle.putBoolean("finalizado", finalizado);
					bundle.putInt("tipo_competicion", tipoCompeticion);

					personalFragment = new PersonalPartidoFragment();
					personalFragment.setArguments(bundle);

					return personalFragment;

				}else if (position == 3){

					Bundle bundle = new Bundle();
					bundle.putInt("id_partido", idPartido);
					bundle.putBoolean("finalizado", finalizado);
					bundle.putString("fecha_partido", fechaPartido);

					observacionesFragment = new ObservacionesFragment();
					observacionesFragment.setArguments(bundle);

					return observacionesFragment;

				}

			}else{

				if (position == 0){

					Bundle bundle = new Bundle();
					bundle.putInt("id_partido", idPartido);
					bundle.putBoolean("finalizado", finalizado);

					partidoFragment = new PartidoFragment();
					partidoFragment.setArguments(bundle);

					return partidoFragment;

				}else if (position == 1){

					Bundle bundle = new Bundle();
					bundle.putInt("id_partido", idPartido);
					bundle.putInt("capitan1_id", capitan1Id);
					bundle.putInt("capitan2_id", capitan2Id);
					bundle.putString("capitan1_nombre", capitan1Nombre);
					bundle.putString("capitan2_nombre", capitan2Nombre);
					bundle.putBoolean("finalizado", finalizado);
					bundle.putInt("tipo_competicion", tipoCompeticion);

					estadisticasFragment = new EstadisticasPartidoFragment();
					estadisticasFragment.setArguments(bundle);

					return estadisticasFragment;

				}else if (position == 2){

					Bundle bundle = new Bundle();
					bundle.putInt("id_partido", idPartido);
					bundle.putBoolean("finalizado", finalizado);
					bundle.putString("fecha_partido", fechaPartido);

					observacionesFragment = new ObservacionesFragment();
					observacionesFragment.setArguments(bundle);

					return observacionesFragment;

				}

			}

			// Positions past the last tab return null. getCount limits the pager to the valid
			// range.
			return null;
		}

		@Override
		public int getCount() {
			//Tipo 2: incluye la pestaña de personal
			if(tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS)
				return 4;
			else
				return 3;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			// Titles follow the same position mapping as getItem, so each tab label matches its
			// fragment.
			if(tipoCompeticion == Partido.COMPETICION_PARTIDO_EQUIPOS){
				if (position == 0) {
					return getString(R.string.partido).toUpperCase();
				} else if (position == 1) {
					return getString(R.string.estadisticas).toUpperCase();
				} else if (position == 2) {
					return getString(R.string.personal).toUpperCase();
				} else if (position == 3) {
					return getString(R.string.observaciones).toUpperCase();
				}
			}else{
				if (position == 0) {
					return getString(R.string.partido).toUpperCase();
				} else if (position == 1) {
					return getString(R.string.estadisticas).toUpperCase();
				} else if (position == 2) {
					return getString(R.string.observaciones).toUpperCase();
				}
			}
			return null;
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed after
			// notifyDataSetChanged, so it builds them again through getItem.
			return POSITION_NONE;
		}
	}

	/**
	 * Static task that holds the activity only to show the loading dialog. It sends the
	 * "token_login" request in the background, closes the dialog, and calls the callback only when
	 * the parsed token is non-empty. On an exception or an empty result it only closes the dialog.
	 */
	private static class LoginWebTask extends AsyncTask<String, Void, String> {
		private final Conector conector = new Conector("token_login");
		private final Activity activity;
		private final Result callback;
		Dialog dialog;

		private LoginWebTask(Activity activity, Result callback) {
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String ... data) {
			// Stays null if send or parseToken throws, which makes onPostExecute skip the
			// callback.
			String token = null;
			try {
				String response = conector.send(AppMileyenda.API_VERSION_4);

				token = ServicioParser.parseToken(response);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return token;
		}

		@Override
		protected void onPostExecute(String token) {
			// The dialog is assigned in onPreExecute, which runs on the UI thread before
			// doInBackground, so it is set by the time this runs.
			if (dialog.isShowing()) {
				dialog.cancel();
			}

			if(token != null && token.length() > 0) {
				callback.onResult(token);
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showLoading(activity);
		}

		interface Result {
			void onResult(String token);
		}
	}

	/**
	 * Builds the print page address for this tournament and match. That address goes in the url
	 * parameter of the server's login-token address, together with the session id and the token.
	 * For example, idTorneo "7" and idPartido 42 give a path ending in
	 * /admin/tournament/7/match/42/print.
	 */
	private void openReportInBrowser(final String token) {

        // Locale.US keeps the %d match id in ASCII digits whatever the device locale is.
        String url = String.format(Locale.US, "%s/admin/tournament/%s/match/%d/print",
                AppMileyenda.getInstance().getUrl(AppMileyenda.URL_SERVER),
                idTorneo,
                idPartido);
        String redirectUrl = AppMileyenda.getInstance().getUrl(AppMileyenda.URL_SERVER) + "/login-token?id=" +
                AppMileyenda.getInstance().getSesion().getId() + "&token=" + token + "&url=" + url;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(redirectUrl));
        startActivity(intent);
	}

}

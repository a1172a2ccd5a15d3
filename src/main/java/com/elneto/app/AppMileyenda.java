/*
 * Holds app-wide state in the Application object. onCreate opens the "elneto" SharedPreferences,
 * publishes the instance through getInstance, installs the Play Services security provider and
 * then builds the server URLs from the device language. Session id, token and cookie live in those
 * preferences, while pre-match JSON per match id is kept only in memory. Analytics trackers are
 * created lazily and cached per TrackerName. Callers reach this object through getInstance, so it
 * can be used only after onCreate has run.
 */
package com.elneto.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.elneto.app.modelos.Sesion;
import com.elneto.app.utiles.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import com.google.android.gms.security.ProviderInstaller;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class AppMileyenda extends Application {
	/**
	 * Codes accepted by getUrl. Any other byte falls back to the API URL.
	 */
	public final static byte URL_SERVER = 0;
	public final static byte URL_API = 1;
	public final static byte URL_RECUPERAR_PASS = 2;
	public final static byte URL_TERMINOS = 3;
	public static final int API_VERSION_4 = 4;
	
	public static final int API_VERSION_5 = 5;

	// Identificador del cliente referee
	public static final int REFEREE_CLIENT_ID = 4;

	/**
	 * Defaults used until configureUrls replaces them. They stay in effect when onCreate returns
	 * before configureUrls.
	 */
	private String url_api = "https://sports-api.example/api/";
	private String urlrecuperapass = "https://sports-api.example/es/recuerda_pass";
	private String urlservidor = "https://sports-api.example";
	private String urlterminos = "https://sports-api.example/terms";
	
	private static AppMileyenda singleton;
	private Activity activity_principal;
	private boolean usuario_registrado = false;
	/**
	 * Pre-match data keyed by match id, held only in memory and lost when the process ends. get
	 * returns null for an id that was never stored or was removed.
	 */
	private SparseArray<JSONObject> datosPrepartido = new SparseArray<>();
	
	private SharedPreferences persistable;
	/**
	 * One editor is reused by every setter. Each setter calls commit, so the write reaches disk
	 * before the setter returns.
	 */
	private SharedPreferences.Editor editor;
	private Sesion sesion;

	public void removeDatosPrepartido(int partidoId) {
		this.datosPrepartido.delete(partidoId);
	}

	public Activity getActivityPrincipal() {
		return this.activity_principal;
	}

	public String getCookie() {
		return this.persistable.getString("cookie", "");
	}

	public JSONObject getDatosPrepartido(int partidoId) {
		return this.datosPrepartido.get(partidoId);
	}

	public String[] getConfigFilteringIds() {
		return getResources().getStringArray(R.array.config_filtering_ids);
	}

	public Sesion getSesion() {
		// The stored values are read on every call but used only when no Sesion is cached yet.
		// Missing keys give id 0 and an empty token.
		int id = this.persistable.getInt("id", 0);
		String token = this.persistable.getString("session", "");

		if (this.sesion != null) {
			return this.sesion;
		}

		// This method never returns null. After setSesion(null), the next call builds a fresh
		// Sesion from the cleared stored values.
		this.sesion = new Sesion();
		this.sesion.setId(id);
		this.sesion.setToken(token);

		return this.sesion;
	}

	/**
	 * Identifies the analytics tracker to use. Trackers are created once and
	 * cached in the Application object.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	private static final String PROPERTY_ID = "UA-00000000-0";

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

	/**
	 * Synchronized so that two threads asking for the same missing tracker create it only once.
	 * APP and ECOMMERCE trackers come from XML resources and GLOBAL from the property id.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;

			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(R.xml.app_tracker);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	public String getUrl(byte destino) {
		String url = this.url_api;

		switch (destino) {
			case AppMileyenda.URL_SERVER:
				url = this.urlservidor;
				break;
			case AppMileyenda.URL_API:
				url = this.url_api;
				break;
			case AppMileyenda.URL_RECUPERAR_PASS:
				url = this.urlrecuperapass;
				break;
			case AppMileyenda.URL_TERMINOS:
				url = this.urlterminos;
				break;
		}

		return url;
	}

	public static AppMileyenda getInstance() {
		return singleton;
	}

	public void setActivityPrincipal(Activity activity_principal) {
		this.activity_principal = activity_principal;
	}

	public void setCookie(String cookie) {
		this.editor.putString("cookie", cookie);
		this.editor.commit();
	}

	public void setDatosPrepartido(int partidoId, JSONObject datos) {
		this.datosPrepartido.put(partidoId, datos);
	}

	public void setSesion(Sesion sesion) {
		if (sesion != null) {
			this.editor.putInt("id", sesion.getId());
			this.editor.putString("session", sesion.getToken());
			this.editor.commit();
		} else {
			// Clearing writes id 0 and an empty token instead of removing the keys, so getSesion
			// later rebuilds a Sesion from those values.
			this.editor.putInt("id", 0);
			this.editor.putString("session", "");
			this.editor.commit();
		}

		this.sesion = sesion;
	}

	public void configureUrls() {
		Log.init(getApplicationContext());

		// The system property "elneto.servidor" can override the base host. The terms URL gets no
		// language segment.
		this.urlservidor = System.getProperty("elneto.servidor", "https://sports-api.example");
		this.urlterminos = urlservidor + "/terms";
		// Example: with base B and language "ca", url_api becomes B + "/ca/api/" and the recovery
		// URL becomes B + "/ca/recuerda_pass". A language such as "de" falls through to "/en".
		if (Locale.getDefault().getLanguage().equals("es")) {
			this.urlrecuperapass = urlservidor + "/es";
			this.url_api = urlservidor + "/es";
		} else if (Locale.getDefault().getLanguage().equals("ca")) {
			this.urlrecuperapass = urlservidor + "/ca";
			this.url_api = urlservidor + "/ca";
		} else if (Locale.getDefault().getLanguage().equals("fr")) {
			this.urlrecuperapass = urlservidor + "/fr";
			this.url_api = urlservidor + "/fr";
		} else if (Locale.getDefault().getLanguage().equals("it")) {
			this.urlrecuperapass = urlservidor + "/it";
			this.url_api = urlservidor + "/it";
		} else {
			this.urlrecuperapass = urlservidor + "/en";
			this.url_api = urlservidor + "/en";
		}
		// The suffixes are appended after the branches, so every language path shares them.
		this.url_api += "/api/";
		this.urlrecuperapass += "/recuerda_pass";
	}

	@Override
	public void onCreate() {
		super.onCreate();
				
		this.persistable = getSharedPreferences("elneto", MODE_PRIVATE);
		this.editor = this.persistable.edit();

		// Assigned before the provider step, so getInstance works even when that step returns
		// early.
		AppMileyenda.singleton = this;

		// If installation throws, configureUrls is skipped: the URLs keep their field defaults and
		// Log.init is not called here. For a repairable failure, a notification lets the user fix
		// Play Services.
		try {
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException e) {
			GoogleApiAvailability.getInstance()
					.showErrorNotification(this, e.getConnectionStatusCode());
			return;
		} catch (GooglePlayServicesNotAvailableException e) {
			return;
		}

		configureUrls();
	}
}

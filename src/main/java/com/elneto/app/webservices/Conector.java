package com.elneto.app.webservices;

import com.elneto.app.AppMileyenda;
import com.elneto.app.modelos.Sesion;
import com.elneto.app.utiles.Utiles;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the app's API: the parameters added, then send, which posts them as a form to
 * getUrl(URL_API) + path with the stored session and cookie, and returns the body. Building it and
 * adding parameters do no I/O, so they may run on the main thread; send blocks.
 */
public class Conector {
	private final String path;
	private final Map<String, String> params = new LinkedHashMap<>();

	public Conector(String path) {
		this.path = path;
	}

	/** A null value is left out. */
	public void addParam(String name, String value) {
		if (value != null) {
			params.put(name, value);
		}
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	public void addParam(String name, boolean value) {
		addParam(name, String.valueOf(value));
	}

	public void addParam(String name, JSONObject value) {
		addParam(name, value == null ? null : value.toString());
	}

	public void addParam(String name, JSONArray value) {
		addParam(name, value == null ? null : value.toString());
	}

	/**
	 * Posts the parameters with the session's id and token and the API version, and returns the
	 * body; a failed connection throws (a RuntimeException around the IOException, so that
	 * callers with no throws clause can send too).
	 */
	public String send(int version) {
		AppMileyenda app = AppMileyenda.getInstance();
		Sesion sesion = app.getSesion();
		addParam("id", sesion.getId());
		addParam("session", sesion.getToken());
		addParam("version", version);
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				body.append(body.length() > 0 ? "&" : "")
						.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(app.getUrl(AppMileyenda.URL_API) + path).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (Utiles.isNotEmpty(app.getCookie())) {
				connection.setRequestProperty("Cookie", app.getCookie());
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					response.write(buffer, 0, n);
				}
			}
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				app.setCookie(cookie.split(";", 2)[0]);
			}
			connection.disconnect();
			return new String(response.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}

package com.elneto.app.componentes;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task in the manner of AsyncTask: execute runs onPreExecute at once on the main
 * thread, then doInBackground on a background thread, then onPostExecute with its result back on
 * the main thread.
 */
public abstract class MyAsyncTask<P, Pr, R> {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	protected void onPreExecute() {
	}

	protected abstract R doInBackground(P... params);

	protected void onPostExecute(R result) {
	}

	@SafeVarargs
	public final void execute(P... params) {
		Handler main = new Handler(Looper.getMainLooper());
		onPreExecute();
		EXECUTOR.execute(() -> {
			R result = doInBackground(params);
			main.post(() -> onPostExecute(result));
		});
	}
}

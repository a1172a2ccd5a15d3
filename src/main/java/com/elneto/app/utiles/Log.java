/*
 * Sends app logging to android.util.Log under one tag. The tag is a fixed string until init
 * replaces it with the package name. The debug flag is public and mutable, and the activities also
 * read it to decide whether to report analytics.
 */
package com.elneto.app.utiles;

import android.app.Activity;
import android.content.Context;

import com.elneto.app.BuildConfig;

/**
 * The app's log, written through android.util.Log. Info and traces go out only in debug builds;
 * errors and exceptions always.
 */
public class Log {
	public static boolean debug = BuildConfig.DEBUG;

	private static String tag = "elneto";

	public static void init(Context context) {
		tag = context.getPackageName();
	}

	public static void logScreen(Activity activity) {
		info("screen " + activity.getClass().getSimpleName());
	}

	public static void info(String text) {
		if (debug) {
			// Prefixing "" turns a null text into the word null, so the call does not fail.
			android.util.Log.i(tag, "" + text);
		}
	}

	public static void info(String where, String text) {
		info(where + ": " + text);
	}

	public static void error(String text) {
		android.util.Log.e(tag, "" + text);
	}

	public static void error(String where, String text) {
		error(where + ": " + text);
	}

	public static void exception(String where, String text) {
		error(where, text);
	}

	public static void e(String origin, String where, String text) {
		// Goes through info, so it is written only in debug builds.
		info(origin + "." + where, text);
	}
}

package com.elneto.app.utiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elneto.app.R;
import com.elneto.app.modelos.Deporte;

import java.text.DateFormatSymbols;

public class Utiles {

	public static boolean isNotEmpty(String text) {
		return text != null && text.length() > 0;
	}

	/**
	 * Name of the month in the app's language, for a zero-based month (Calendar.MONTH).
	 */
	public static String getNombreMes(Context context, int mes) {
		return new DateFormatSymbols(context.getResources().getConfiguration().locale).getMonths()[mes];
	}

	/**
	 * A column or section header: the text in capitals.
	 */
	public static String formatHeader(String text) {
		return text.toUpperCase();
	}

	/**
	 * Short form of an incident name: the initials of a name of several words, else its first
	 * three letters, in capitals ("Tarjeta amarilla" gives "TA", "Goles" gives "GOL").
	 */
	public static String abbreviate(String name) {
		String[] words = name.trim().split("\\s+");
		String abbreviation = words[0].substring(0, Math.min(3, words[0].length()));
		if (words.length > 1) {
			abbreviation = "";
			for (String word : words) {
				abbreviation += word.charAt(0);
			}
		}
		return abbreviation.toUpperCase();
	}

	/**
	 * Sizes a list to all its rows, for a list inside a scrolling view or a dialog.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(width, View.MeasureSpec.UNSPECIFIED);
			height += row.getMeasuredHeight() + (i > 0 ? listView.getDividerHeight() : 0);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}

	/**
	 * Time from date to now, both in milliseconds, in its largest whole unit: "5 minutos",
	 * "3 horas", "2 días".
	 */
	public static String formatElapsedTime(Context context, long now, long date) {
		int minutes = (int) ((now - date) / 60000);
		int unit = R.plurals.tiempo_dias;
		int amount = minutes / (24 * 60);
		if (minutes < 60) {
			unit = R.plurals.tiempo_minutos;
			amount = minutes;
		} else if (minutes < 24 * 60) {
			unit = R.plurals.tiempo_horas;
			amount = minutes / 60;
		}
		return context.getResources().getQuantityString(unit, amount, amount);
	}

	/**
	 * What a match of the sport is scored in: goals, sets or points.
	 */
	public static CharSequence tipoPuntuacion(Context context, int idDeporte) {
		switch (idDeporte) {
			case Deporte.ID_FUTBOL_11:
			case Deporte.ID_FUTBOL_8:
			case Deporte.ID_FUTBOL_7:
			case Deporte.ID_FUTBOL_5:
			case Deporte.ID_FUTBOL_SALA:
			case Deporte.ID_FUTBOLIN:
			case Deporte.ID_BALONMANO:
			case Deporte.ID_WATERPOLO:
				return context.getText(R.string.puntuacion_goles);
			case Deporte.ID_TENIS:
			case Deporte.ID_TENIS_MESA:
			case Deporte.ID_PADEL:
			case Deporte.ID_BADMINTON:
			case Deporte.ID_VOLEIBOL:
			case Deporte.ID_VOLEIBOL_PLAYA:
				return context.getText(R.string.puntuacion_sets);
			default:
				return context.getText(R.string.puntuacion_puntos);
		}
	}
}

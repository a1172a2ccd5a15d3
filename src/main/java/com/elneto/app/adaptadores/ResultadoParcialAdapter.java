/*
 * Shows an editable row for each partial result, with its ordinal, start date and time pickers,
 * two scores, a name and a delete button. Edits are written straight back into the
 * ResultadoParcial objects of the shared list, which callers read through getElementos. The date
 * and time pickers work on one Calendar per row, store it on the model and refresh the matching
 * label. Every getView call builds a fresh row and attaches new listeners.
 */
package com.elneto.app.adaptadores;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elneto.app.BuildConfig;
import com.elneto.app.R;
import com.elneto.app.modelos.ResultadoParcial;
import com.elneto.app.utiles.AppFlavor;
import com.elneto.app.utiles.Utiles;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ResultadoParcialAdapter extends ArrayAdapter<ResultadoParcial> {
	/**
	 * An Activity rather than a plain Context, because getView needs its getLayoutInflater and the
	 * picker dialogs are built from it.
	 */
	private final Activity context;
	/**
	 * The same list is handed to the superclass. Deletions and text edits change it in place, so
	 * getElementos reflects what the user entered.
	 */
	private final ArrayList<ResultadoParcial> elementos;

	public ResultadoParcialAdapter(Activity context, ArrayList elementos) {
		super(context, R.layout.row_puntos, elementos);
		this.context = context;
		this.elementos = elementos;
	}

	public ArrayList getElementos(){
		return elementos;
	}

	/**
	 * Sets only year, month and day, so the hour and minute already on the Calendar survive. For
	 * example, picking 5 March on a calendar at 18:30 stores 5 March 18:30.
	 */
	private static void updateDate(final Calendar calendar, final ResultadoParcial resultadoParcial, final TextView tvFecha, final DatePicker view, final int year, final int month, final int day) {
		calendar.set(year, month, day);
		resultadoParcial.setStartDate(calendar);
		tvFecha.setText(DateFormat.getDateInstance().format(calendar.getTime()));
	}

	private void showDatePicker(final Calendar calendar, final ResultadoParcial resultadoParcial, final TextView tvFecha, final View view) {
		// The dialog opens on the date the row's Calendar currently holds.
		DatePickerDialog dialog = new DatePickerDialog(context, (picker, year, month, day) -> updateDate(calendar, resultadoParcial, tvFecha, picker, year, month, day), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Changes only hour and minute, so the chosen date is kept.
	 */
	private static void updateTime(final Calendar calendar, final ResultadoParcial resultadoParcial, final TextView horaInicio, final TimePicker view, final int hour, final int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		resultadoParcial.setStartDate(calendar);
		horaInicio.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime()));
	}

	private void showTimePicker(final Calendar calendar, final ResultadoParcial resultadoParcial, final TextView horaInicio, final View view) {
		// The final true opens the picker in 24-hour mode.
		TimePickerDialog dialog = new TimePickerDialog(context, (picker, hour, minute) -> updateTime(calendar, resultadoParcial, horaInicio, picker, hour, minute), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		dialog.show();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The recycled view is ignored and a new row is inflated on each call, so no listener from
		// an earlier row stays attached to the views bound here.
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.row_puntos, null, true);
		final ResultadoParcial resultadoParcial = elementos.get(position);
		if (resultadoParcial != null) {
			final EditText puntos1 = (EditText) rowView.findViewById(R.id.puntuacion_set_1);
			final EditText puntos2 = (EditText) rowView.findViewById(R.id.puntuacion_set_2);
			final EditText etNombre = (EditText) rowView.findViewById(R.id.nombre);
			final ImageView borrar = (ImageView) rowView.findViewById(R.id.img_borrar);
			borrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this row was built.
					// notifyDataSetChanged then rebuilds every row, so the following rows are
					// renumbered and their captured positions refreshed.
					elementos.remove(position);
					notifyDataSetChanged();

				}
			});

			final TextView numResultado = (TextView) rowView.findViewById(R.id.resultado_numero);
			// Ordinals start at 1: position 0 shows "1º".
			numResultado.setText((position + 1) + "º");
			final TextView tvFecha = (TextView) rowView.findViewById(R.id.inicio_fecha);
			final TextView horaInicio = (TextView) rowView.findViewById(R.id.inicio_hora);

			// A missing start date is replaced by the current time for display only. The model
			// receives this Calendar only once the user picks a date or time, and both pickers
			// then share the same instance.
			Calendar calendar = resultadoParcial.getStartDate();
			if (calendar == null)
				calendar = Calendar.getInstance();
			tvFecha.setText(DateFormat.getDateInstance().format(calendar.getTime()));
			horaInicio.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime()));
			final Calendar finalCalendar = calendar;
			tvFecha.setOnClickListener((v) -> showDatePicker(finalCalendar, resultadoParcial, tvFecha, v));
			horaInicio.setOnClickListener((v) -> showTimePicker(finalCalendar, resultadoParcial, horaInicio, v));
			// Blank scores are shown as "0", matching what the watcher stores.
			puntos1.setText(Utiles.isNotEmpty(resultadoParcial.getPuntuacion1()) ? resultadoParcial.getPuntuacion1()
					: "0");
			puntos2.setText(Utiles.isNotEmpty(resultadoParcial.getPuntuacion2()) ? resultadoParcial.getPuntuacion2()
					: "0");
			etNombre.setText(Utiles.isNotEmpty(resultadoParcial.getNombre()) ? resultadoParcial.getNombre()
					: "");
			// One watcher serves all three fields and copies all of them on any edit, so changing
			// one score also saves the other score and the name. It stores blank scores as "0" and
			// a blank name as an empty string.
			TextWatcher textWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					resultadoParcial.setPuntuacion1(Utiles.isNotEmpty(puntos1.getText().toString()) ? puntos1.getText().toString() : "0");
					resultadoParcial.setPuntuacion2(Utiles.isNotEmpty(puntos2.getText().toString()) ? puntos2.getText().toString() : "0");
					resultadoParcial.setNombre(Utiles.isNotEmpty(etNombre.getText().toString()) ? etNombre.getText().toString() : "");
					elementos.set(position, resultadoParcial);
				}
			};
			// Listeners are attached after the initial setText calls, so filling in the row does
			// not write back into the model.
			puntos1.addTextChangedListener(textWatcher);
			puntos2.addTextChangedListener(textWatcher);
			etNombre.addTextChangedListener(textWatcher);
			AppFlavor flavor = BuildConfig.APP_FLAVOR;
			// In the FFRM flavors the name is read-only and the result container is hidden.
			if (flavor == AppFlavor.FFRM || flavor == AppFlavor.FFRM_DELEGATE) {
				etNombre.setEnabled(false);
				View resultContainer = rowView.findViewById(R.id.result_container);
				resultContainer.setVisibility(View.GONE);
			}
		}
		return rowView;
	}

}

// Stand-in for the "forexpand" date picker popup: show(target, defaultDate) opens a date dialog at
// the target's date (yyyy-MM-dd), else at defaultDate, and writes the chosen date into the target.
package com.forexpand.datepicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerPopup {

	private final Activity activity;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public DatePickerPopup(Activity activity) {
		this.activity = activity;
	}

	public void show(final TextView target, String defaultDate) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(target.getText().toString()));
		} catch (ParseException e) {
			try {
				calendar.setTime(format.parse(defaultDate));
			} catch (ParseException e2) {
				// today
			}
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				picked.set(year, month, day);
				target.setText(format.format(picked.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}

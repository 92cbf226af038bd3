/*
 * Picks a date and time in a dialog and writes the result into a given EditText. The constructor
 * stores the activity and the starting text. dateTimePicKDialog inflates the picker layout and
 * seeds both pickers from one Calendar parsed with the shared format. The positive button formats
 * the picked values back with that same format.
 */
package com.example.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.example.shandi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** A dialog with a date picker and a time picker that writes "yyyy年MM月dd日 HH:mm" into a field. */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		try {
			// If initDateTime does not parse, the stack trace is printed and both pickers start at
			// the current date and time.
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// 24-hour mode matches the HH in the pattern, so 14:30 is shown as 14:30 rather than 2:30
		// PM.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// The title is the raw starting text, the dialog is already shown when it is returned, and
		// the negative button only dismisses it.
		return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						// DatePicker months are 0-based like Calendar's, so they pass straight
						// through; seconds keep the tap's moment, but the pattern drops them.
						chosen.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						inputDate.setText(format.format(chosen.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}

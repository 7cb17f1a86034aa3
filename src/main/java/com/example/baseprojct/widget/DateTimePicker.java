/*
 * Builds a dialog with a date picker and a 24-hour time picker. When the confirm button is
 * pressed, it passes the chosen year, month, day, hour and minute to the DateTimeResult; closing
 * the dialog any other way passes nothing.
 */
package com.example.baseprojct.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.example.baseproject.R;

/**
 * 日期加时间的选择对话框，确定后回调选中的时间
 */
public class DateTimePicker {
	private AlertDialog mDialog;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;

	public DateTimePicker(Context context, final DateTimeResult result) {
		View view = View.inflate(context, R.layout.view_date_time_picker, null);
		mDatePicker = (DatePicker) view.findViewById(R.id.picker_dt_date);
		mTimePicker = (TimePicker) view.findViewById(R.id.picker_dt_time);
		mTimePicker.setIs24HourView(true);
		mDialog = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(R.string.str_date_picker_hint_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus commits a value still being typed into the time picker's
						// field before it is read.
						mTimePicker.clearFocus();
						result.dateTimePicker(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
								mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
					}
				}).create();
	}

	public void show() {
		mDialog.show();
	}

	public interface DateTimeResult {
		/** month 为 0-11 */
		public void dateTimePicker(int year, int month, int day, int hour, int minute);
	}
}

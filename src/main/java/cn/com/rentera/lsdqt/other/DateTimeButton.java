/*
 * A button that is its own click listener. A click opens a date dialog, and the chosen date is
 * written into one Calendar. A 24-hour time dialog then opens, and its result sets the hour and
 * minute and updates the button text.
 */
package cn.com.rentera.lsdqt.other;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 点击后先选日期再选时间，选好的时间以"yyyy-MM-dd HH:mm"显示在按钮上
 */
public class DateTimeButton extends Button implements View.OnClickListener {
	/**
	 * Starts at the current time and keeps the last choice, so each dialog opens on the previous
	 * pick.
	 */
	private final Calendar calendar = Calendar.getInstance();

	public DateTimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
				calendar.set(year, monthOfYear, dayOfMonth);
				// The time dialog opens only after a date is set; cancelling the date dialog
				// leaves the text as it was.
				showTimePicker();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showTimePicker() {
		// true selects 24-hour mode, matching the HH in the display format.
		new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
						.format(calendar.getTime()));
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
				.show();
	}
}

/*
 * Stand-in for the date/time picker library PlayerView was written against, whose code is not
 * part of this project. It holds only the members PlayerView calls: newInstance, is24HourMode,
 * isPM, RefreshTimePickerMark and OnTimeSetListener; show, isVisible and dismiss come from
 * android.app.DialogFragment.
 *
 * A plain dialog built in code: the selected time (HH:MM:SS, or h:MM:SS AM/PM in 12-hour mode
 * with an "AM"/"PM" button that switches the half of the day), "Hour", "Minute" and "Second"
 * buttons choosing the unit being picked, a RadialPickerLayout listing that unit's values, and
 * an "OK" button. When a unit becomes the one being picked (the hour when the dialog is shown)
 * its marks are cleared and the listener's onSelectHour, onSelectMinute or onSelectSecond fills
 * them; the values then show them (see RadialPickerLayout). Picking a value sets that unit and
 * moves on to the next one (hour, minute, second). "OK" calls onTimeSet with the hour of day
 * (0-23), minute and second and dismisses the dialog.
 */
package com.android.datetimepicker.time;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

public class TimePickerDialog extends DialogFragment {
	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
		void onSelectHour(RadialPickerLayout view);
		void onSelectMinute(RadialPickerLayout view);
		void onSelectSecond(RadialPickerLayout view);
	}

	OnTimeSetListener listener;
	// The selected time; hour is 0-23 in both modes.
	int hour;
	int minute;
	int second;
	boolean is24HourMode;
	RadialPickerLayout picker;
	TextView timeLabel;
	Button amPm;

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, int second, boolean is24HourMode) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.listener = listener;
		dialog.hour = hourOfDay;
		dialog.minute = minute;
		dialog.second = second;
		dialog.is24HourMode = is24HourMode;
		dialog.setStyle(STYLE_NO_TITLE, 0);
		return dialog;
	}

	public boolean is24HourMode() {
		return is24HourMode;
	}

	public boolean isPM() {
		return hour >= 12;
	}

	// Asks the listener again for the marks of the unit being picked and redraws them. Before
	// the dialog's view exists this does nothing; the marks are asked for when it is built.
	public void RefreshTimePickerMark() {
		if (picker != null) askForMarks();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = Math.round(8 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		timeLabel = new TextView(context);
		timeLabel.setGravity(Gravity.CENTER);
		timeLabel.setTextSize(28);
		root.addView(timeLabel);

		LinearLayout units = new LinearLayout(context);
		units.addView(unitButton(context, "Hour", RadialPickerLayout.HOUR));
		units.addView(unitButton(context, "Minute", RadialPickerLayout.MINUTE));
		units.addView(unitButton(context, "Second", RadialPickerLayout.SECOND));
		if (!is24HourMode) {
			amPm = new Button(context);
			amPm.setOnClickListener(v -> {
				hour = (hour + 12) % 24;
				timeChanged();
				askForMarks();
			});
			units.addView(amPm);
		}
		root.addView(units);

		picker = new RadialPickerLayout(context, this, is24HourMode);
		root.addView(picker);

		Button ok = new Button(context);
		ok.setText("OK");
		ok.setOnClickListener(v -> {
			if (listener != null) listener.onTimeSet(picker, hour, minute, second);
			dismiss();
		});
		root.addView(ok);

		timeChanged();
		selectUnit(RadialPickerLayout.HOUR);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(root);
		return scroll;
	}

	Button unitButton(Context context, String text, int unit) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(v -> selectUnit(unit));
		return button;
	}

	// Makes unit the one being picked and asks the listener for its marks.
	void selectUnit(int unit) {
		picker.setUnit(unit);
		askForMarks();
	}

	void askForMarks() {
		switch (picker.unit) {
		case RadialPickerLayout.HOUR:
			Arrays.fill(picker.getHoursMarks(), 0);
			if (listener != null) listener.onSelectHour(picker);
			break;
		case RadialPickerLayout.MINUTE:
			Arrays.fill(picker.getMinutesMarks(), 0);
			if (listener != null) listener.onSelectMinute(picker);
			break;
		default:
			Arrays.fill(picker.getSecondsMarks(), 0);
			if (listener != null) listener.onSelectSecond(picker);
			break;
		}
		picker.invalidate();
	}

	// Called by the picker when a value of unit is clicked; for the hour value is 0-23.
	void onValuePicked(int unit, int value) {
		if (unit == RadialPickerLayout.HOUR) hour = value;
		else if (unit == RadialPickerLayout.MINUTE) minute = value;
		else second = value;
		timeChanged();
		if (unit < RadialPickerLayout.SECOND) selectUnit(unit + 1);
		else picker.invalidate();
	}

	// Shows the selected time and hands it to the picker.
	void timeChanged() {
		picker.setTime(hour, minute, second);
		if (is24HourMode) {
			timeLabel.setText(String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second));
		} else {
			String half = hour >= 12 ? "PM" : "AM";
			int h12 = hour % 12 == 0 ? 12 : hour % 12;
			timeLabel.setText(String.format(Locale.US, "%d:%02d:%02d %s", h12, minute, second, half));
			amPm.setText(half);
		}
	}
}

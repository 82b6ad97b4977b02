/*
 * Stand-in for the date/time picker library PlayerView was written against, whose code is not
 * part of this project. It holds only the members PlayerView calls: getHoursMarks,
 * getMinutesMarks, getSecondsMarks, getHours, getMinutes and invalidate.
 *
 * Not a dial: a grid of clickable TextViews, one per value of the unit being picked (hours 0-23
 * in 24-hour mode or 12, 1 .. 11 in 12-hour mode; minutes 0-59; seconds 0-59), each with its
 * number as text and as an Integer tag. The marks arrays (1 recorded, 2 motion, 4 alarm) are
 * filled in place by the dialog's listener; invalidate() redraws the values from the current
 * unit's marks: a value with a mark is activated (isActivated() is true) and its background is
 * red (0xFFEF5350) with the alarm bit, else orange (0xFFFFA726) with the motion bit, else green
 * (0xFF66BB6A); a value without a mark is not activated, on a transparent background. The
 * selected value of the unit is selected (isSelected() is true) and bold.
 */
package com.android.datetimepicker.time;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RadialPickerLayout extends LinearLayout {
	static final int HOUR = 0;
	static final int MINUTE = 1;
	static final int SECOND = 2;
	static final int RECORDED_COLOR = 0xFF66BB6A;
	static final int MOTION_COLOR = 0xFFFFA726;
	static final int ALARM_COLOR = 0xFFEF5350;

	final TimePickerDialog dialog;
	final boolean is24HourMode;
	// Index i of the hours marks is hour i in 24-hour mode, and in 12-hour mode hour i of the
	// selected half of the day (index 0 shows as 12).
	final int[] hoursMarks;
	final int[] minutesMarks = new int[60];
	final int[] secondsMarks = new int[60];
	int unit = HOUR;
	int hours;
	int minutes;
	int seconds;
	TextView[] values;

	RadialPickerLayout(Context context, TimePickerDialog dialog, boolean is24HourMode) {
		super(context);
		setOrientation(VERTICAL);
		this.dialog = dialog;
		this.is24HourMode = is24HourMode;
		hoursMarks = new int[is24HourMode ? 24 : 12];
	}

	public int[] getHoursMarks() {
		return hoursMarks;
	}

	public int[] getMinutesMarks() {
		return minutesMarks;
	}

	public int[] getSecondsMarks() {
		return secondsMarks;
	}

	// The selected hour of day, 0-23.
	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	@Override
	public void invalidate() {
		// The framework may call this before the constructor has finished.
		if (values != null) refresh();
		super.invalidate();
	}

	void setTime(int hours, int minutes, int seconds) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	// Rebuilds the value views for unit.
	void setUnit(final int unit) {
		this.unit = unit;
		removeAllViews();
		int count = marks().length;
		int columns = count > 24 ? 10 : 6;
		int pad = Math.round(6 * getResources().getDisplayMetrics().density);
		values = new TextView[count];
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			if (i % columns == 0) {
				row = new LinearLayout(getContext());
				addView(row);
			}
			int label = unit == HOUR && !is24HourMode && i == 0 ? 12 : i;
			TextView value = new TextView(getContext());
			value.setText(String.valueOf(label));
			value.setTag(label);
			value.setGravity(Gravity.CENTER);
			value.setPadding(pad, pad, pad, pad);
			final int index = i;
			value.setOnClickListener(v -> dialog.onValuePicked(unit, valueAt(index)));
			row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			values[i] = value;
		}
		refresh();
	}

	int[] marks() {
		return unit == HOUR ? hoursMarks : unit == MINUTE ? minutesMarks : secondsMarks;
	}

	// The unit's value at a view index; for 12-hour hours, in the selected half of the day.
	int valueAt(int index) {
		if (unit == HOUR && !is24HourMode && hours >= 12) return index + 12;
		return index;
	}

	int selectedIndex() {
		if (unit == HOUR) return is24HourMode ? hours : hours % 12;
		return unit == MINUTE ? minutes : seconds;
	}

	// Shows the marks and the selected value of the current unit.
	void refresh() {
		int[] marks = marks();
		int selected = selectedIndex();
		for (int i = 0; i < values.length; i++) {
			int mark = marks[i];
			int color = (mark & 4) != 0 ? ALARM_COLOR : (mark & 2) != 0 ? MOTION_COLOR : (mark & 1) != 0 ? RECORDED_COLOR : Color.TRANSPARENT;
			values[i].setBackgroundColor(color);
			values[i].setActivated(mark != 0);
			values[i].setSelected(i == selected);
			values[i].setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
		}
	}
}

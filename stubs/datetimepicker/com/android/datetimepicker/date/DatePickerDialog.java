/*
 * Stand-in for the date/time picker library PlayerView was written against, whose code is not
 * part of this project. It holds only the members PlayerView calls: newInstance, setMarkedDates
 * and OnDateSetListener; show, isVisible and dismiss come from android.app.DialogFragment.
 *
 * A plain dialog built in code: a header with "<", the month and year, and ">", a row of weekday
 * names, then a grid of seven columns with one clickable TextView per day of the shown month,
 * whose text is the day number and whose tag is the day number as an Integer. A day that is in
 * the marked dates (same year, month and day in the default time zone) is marked: its view is
 * activated (isActivated() is true), its text is bold and its background is green (0xFF66BB6A).
 * Other days are not activated and have a transparent background. The day passed to newInstance
 * is selected (isSelected() is true) when its month is shown. Clicking a day calls
 * onDateSet(this, year, month, day) with a 0-based month and dismisses the dialog.
 */
package com.android.datetimepicker.date;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends DialogFragment {
	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	static final int MARK_COLOR = 0xFF66BB6A;
	static final int SELECTED_TEXT_COLOR = 0xFF1976D2;

	OnDateSetListener listener;
	// The shown month (0-based) and its year.
	int year;
	int month;
	// The day given to newInstance.
	int selectedYear;
	int selectedMonth;
	int selectedDay;
	Date[] markedDates;
	TextView title;
	LinearLayout grid;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.listener = listener;
		dialog.year = dialog.selectedYear = year;
		dialog.month = dialog.selectedMonth = monthOfYear;
		dialog.selectedDay = dayOfMonth;
		dialog.setStyle(STYLE_NO_TITLE, 0);
		return dialog;
	}

	// The marks may be set before or after the dialog is shown; a shown month is redrawn.
	public void setMarkedDates(Date[] dates) {
		markedDates = dates;
		if (grid != null) fillMonth();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(dp(8), dp(8), dp(8), dp(8));

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(context);
		prev.setText("<");
		prev.setOnClickListener(v -> changeMonth(-1));
		header.addView(prev);
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		header.addView(title, weighted());
		Button next = new Button(context);
		next.setText(">");
		next.setOnClickListener(v -> changeMonth(1));
		header.addView(next);
		root.addView(header);

		// Weekday names, starting at the locale's first day of the week.
		LinearLayout names = new LinearLayout(context);
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		int first = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			names.addView(cell(context, weekdays[(first - 1 + i) % 7 + 1]), weighted());
		}
		root.addView(names);

		grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		root.addView(grid);
		fillMonth();
		return root;
	}

	void changeMonth(int delta) {
		month += delta;
		if (month < 0) {
			month = 11;
			year--;
		} else if (month > 11) {
			month = 0;
			year++;
		}
		fillMonth();
	}

	// Rebuilds the title and the day grid of the shown month with its marks.
	void fillMonth() {
		Context context = grid.getContext();
		title.setText(new DateFormatSymbols().getMonths()[month] + " " + year);
		grid.removeAllViews();
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, 1);
		int blanks = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		boolean[] marked = markedDays(days);
		int cells = (blanks + days + 6) / 7 * 7;
		LinearLayout row = null;
		for (int i = 0; i < cells; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(context);
				grid.addView(row);
			}
			TextView cell = cell(context, "");
			row.addView(cell, weighted());
			final int day = i - blanks + 1;
			if (day < 1 || day > days) continue;
			cell.setText(String.valueOf(day));
			cell.setTag(day);
			cell.setOnClickListener(v -> pickDay(day));
			cell.setActivated(marked[day]);
			cell.setTypeface(null, marked[day] ? Typeface.BOLD : Typeface.NORMAL);
			cell.setBackgroundColor(marked[day] ? MARK_COLOR : Color.TRANSPARENT);
			if (year == selectedYear && month == selectedMonth && day == selectedDay) {
				cell.setSelected(true);
				cell.setTextColor(SELECTED_TEXT_COLOR);
			}
		}
	}

	// Index d is true when day d of the shown month is in markedDates.
	boolean[] markedDays(int days) {
		boolean[] marked = new boolean[days + 1];
		if (markedDates != null) {
			Calendar cal = Calendar.getInstance();
			for (Date date : markedDates) {
				if (date == null) continue;
				cal.setTime(date);
				if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month) {
					marked[cal.get(Calendar.DAY_OF_MONTH)] = true;
				}
			}
		}
		return marked;
	}

	void pickDay(int day) {
		if (listener != null) listener.onDateSet(this, year, month, day);
		dismiss();
	}

	TextView cell(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(dp(4), dp(8), dp(4), dp(8));
		return view;
	}

	static LinearLayout.LayoutParams weighted() {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
	}

	int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}

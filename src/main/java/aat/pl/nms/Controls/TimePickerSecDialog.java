/*
 * Wraps a TimePicker that has seconds in an alert dialog. The dialog's title shows the picked
 * time, and pressing OK reports hour, minute and seconds to an OnTimeSetListener. The constructor
 * seeds the picker and registers the dialog as its change listener, so every change passes through
 * onTimeChanged into updateTitle. Cancel has no handler and only closes the dialog. Saved instance
 * state keeps the picker's current values and 24-hour flag under four keys, and restoring
 * reapplies them.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.text.DateFormat;
import java.util.Calendar;

public class TimePickerSecDialog extends AlertDialog implements DialogInterface.OnClickListener,
        TimePicker.OnTimeChangedListener {

    /**
     * Receives the values read from the picker when OK is clicked, including seconds.
     */
    public interface OnTimeSetListener {
        /**
         * @param view the view associated with this listener
         * @param hourOfDay the hour that was set
         * @param minute the minute that was set
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String SECONDS = "seconds";
    private static final String IS_24_HOUR = "is24hour";

    private final TimePicker mTimePicker;
    private final OnTimeSetListener mCallback;
    private final DateFormat mDateFormat;
    private final Calendar mCalendar;

    /**
     * Starting values as passed to the constructor; later changes go to the picker, not to these
     * fields.
     */
    int mInitialHourOfDay;
    int mInitialMinute;
    int mInitialSeconds;
    boolean mIs24HourView;

    public TimePickerSecDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, int seconds,
            boolean is24HourView) {
        // A theme of 0 makes AlertDialog use its default theme.
        this(context, 0, callBack, hourOfDay, minute, seconds, is24HourView);
    }

    public TimePickerSecDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute, int seconds,
            boolean is24HourView) {
        super(context, theme);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mCallback = callBack;
        mInitialHourOfDay = hourOfDay;
        mInitialMinute = minute;
        mInitialSeconds = seconds;
        mIs24HourView = is24HourView;
        
        
        mDateFormat = android.text.format.DateFormat.getTimeFormat(context);
        mCalendar = Calendar.getInstance();

        // Only the OK button routes to this dialog's onClick, so onClick never runs for Cancel.
        setButton(context.getText(android.R.string.ok), this);
        setButton2(context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        
        View view = LayoutInflater.from(context).inflate(R.layout.time_picker_sec_dialog, null);
        setView(view);
        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);

        // initialize state
        mTimePicker.setCurrentHour(mInitialHourOfDay);
        mTimePicker.setCurrentMinute(mInitialMinute);
        mTimePicker.setCurrentSecond(mInitialSeconds);
        mTimePicker.setIs24HourView(mIs24HourView);
        mTimePicker.setOnTimeChangedListener(this);
        updateTitle(mInitialHourOfDay, mInitialMinute, mInitialSeconds);
    }

    /**
     * With a null callback, OK still closes the dialog, because alert dialog buttons dismiss after
     * their listener runs, but nothing is reported.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                    mTimePicker.getCurrentMinute(), mTimePicker.getCurrentSeconds());
        }
    }

    public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds) {
        updateTitle(hourOfDay, minute, seconds);
    }

    /**
     * @param hourOfDay current hour
     * @param minute current minute
     */
    public void updateTime(int hourOfDay, int minute, int seconds) {
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setCurrentSecond(seconds);
    }

    /**
     * mCalendar is used only to derive the 12-hour values. In 24-hour view, 9, 5 and 7 become
     * 9:05:07. Otherwise hour 0 gives a Calendar.HOUR of 0, shown as 12, so the title is 12:05:07
     * AM, and hour 13 gives 1:05:07 PM.
     */
    private void updateTitle(int hour, int minute, int seconds) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, seconds);
        if (mTimePicker.is24HourView()) {
            setTitle(String.format("%d:%02d:%02d", hour, minute, seconds));
        } else {
            String amOrpm = mCalendar.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM";
            int h = mCalendar.get(Calendar.HOUR);
            
            setTitle(String.format("%d:%02d:%02d %S", h == 0 ? 12 : h, minute, seconds, amOrpm));
        }
    }

    /**
     * The picker's current values are stored, not the initial ones, so a restore shows what was
     * last picked.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, mTimePicker.getCurrentHour());
        state.putInt(MINUTE, mTimePicker.getCurrentMinute());
        state.putInt(SECONDS, mTimePicker.getCurrentSeconds());
        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Missing keys read as 0 and false. The change listener is set again before the title is
        // rebuilt from the restored values.
        int hour = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        int seconds = savedInstanceState.getInt(SECONDS);        
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setCurrentSecond(seconds);
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        mTimePicker.setOnTimeChangedListener(this);
        updateTitle(hour, minute, seconds);
    }
}

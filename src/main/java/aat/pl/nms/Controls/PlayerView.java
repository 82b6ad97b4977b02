/*
 * A LinearLayout control that plays back recordings from a PlaybackStream on a clock of its own.
 * Its buttons start forward or backward play or pause, and the calendar button opens a date picker
 * followed by a time picker. A background PlayerThread ticks about every 10 ms, moves the
 * millisecond clock currentTime by the real time elapsed, lets the stream release buffered frames
 * once the clock reaches their timestamps, and refreshes the date label about once a second. Async
 * tasks ask the stream which days have records and for one day's detail, polling for up to 5 s,
 * and then mark the open picker. The UI thread and the player thread share camera, currentTime and
 * thrPlayer.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.Common.RecHour;
import aat.pl.nms.Common.RecSecond;
import aat.pl.nms.Device.PlaybackStream;
import aat.pl.nms.R;
import aat.pl.nms.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class PlayerView extends LinearLayout {
	TextView labelDate;
	ImageButton btnPlayF;
	ImageButton btnPlayB;
	ImageButton btnPause;
	ImageButton btnDate;

	/**
	 * The running player thread, or null. The thread clears it when its loop ends, interrupt()
	 * clears it, and the waiting StopPlayerThread clears it.
	 */
	PlayerThread thrPlayer;
	/**
	 * Holds the date and time chosen in the dialogs; both pickers open at its values.
	 */
	public Calendar mCalendar = Calendar.getInstance();
	TimePickerDialog timePicker;
	DatePickerDialog datePicker;
	/**
	 * Per-hour records of the chosen day, indexed by hour of day. onSelectHour fills it, and the
	 * minute and second callbacks read it.
	 */
	RecHour[] hoursRec = null;
	private PlaybackStream camera;
	/**
	 * Playback position in epoch milliseconds, moved by the player thread and reset by Play and
	 * PlayBackward.
	 */
	long currentTime;
	LoadRecInfoAsyncTask taskLoadDayRecordInfo;
	LoadDaysWithRecordsAsyncTask taskLoadDaysWithRecords;
	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadViews(context);
	}

	public PlayerView(Context context) {
		super(context);
		loadViews(context);
	}

	/**
	 * Visible pickers are dismissed and built again for the new configuration; they reopen at the
	 * values saved in mCalendar.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (datePicker != null&&datePicker.isVisible()) {
			datePicker.dismiss();
			showDatePickerDialog();
		}
		if (timePicker != null&&timePicker.isVisible() ) {
			timePicker.dismiss();
			showTimePickerDialog();
		}
	}
	public class PlayerThread extends  Thread {
		boolean mRun;		
		Context context;

		public PlayerThread() {
			super();
			setName("Player render " + getName());
			mRun = false;
		}

		public void run() {
			super.run();
			long uiUpdateTime =0;
			long lastTime = System.nanoTime();
			long nanoSec;
			long diff;
			Log.d("Playback","Thread started");
			
			while (mRun) {
				try {
					// Play locks the same thread object, so its stop, seek and restart never
					// interleave with a tick.
					synchronized (this) {
						PlaybackStream camera = getCamera(); 
						// Calculate time diff
						nanoSec=System.nanoTime();
						// Elapsed milliseconds since the previous tick, e.g. 12,000,000 ns gives
						// 12 ms.
						diff=(nanoSec-lastTime)/1000000L;
						if ((nanoSec-uiUpdateTime)>1000000000L){
							updateDateTimeLabel();
							uiUpdateTime=nanoSec;
						}
						// With no camera set this call throws, and the catch below ends the loop.
						switch (camera.getState()) {
						case Playback:							
							camera.LoadBuffer();
							setCurrentTime(getCurrentTime()+diff);
							DataPackage pkg = camera.NextFramePeek();
							if ( pkg  != null){
								// Positive once the clock has passed the frame's timestamp; only
								// then is the frame released. E.g. clock 10:00:03.200 and frame
								// 10:00:03.150 give 50, so it is released.
								long diffMs = getCurrentTime()-pkg.TimeStamp.getTime();
								// A gap over 5 s, such as a 20 s hole between recordings, moves
								// the clock to the frame's time; diffMs set to 1 releases that
								// frame at once.
								if ( Math.abs(diffMs) > 5000){								
									//Seek
									setCurrentTime(pkg.TimeStamp.getTime());
									Log.d("Playback","Skip to "+Tools.DateTimeToString(camera.getCurrentDateTime()) +", diff: "+diffMs+"ms");
									diffMs = 1;
								}
								if ( diffMs > 0 ){
									camera.NextFrameRelease();
								}
							}
							break;
						case PlaybackReverse:
							camera.LoadBuffer();
							setCurrentTime(getCurrentTime()-diff);
							pkg = camera.NextFramePeek();
							if ( pkg != null){
								// Frames run backward in time here, so the sign is flipped: a
								// frame is released once the clock has gone back below its
								// timestamp.
								long diffMs = pkg.TimeStamp.getTime()-getCurrentTime();
								if ( Math.abs(diffMs) > 5000){		
									//Seek																		
									setCurrentTime(pkg.TimeStamp.getTime());
									Log.d("Playback","Skip to "+Tools.DateTimeToString(camera.getCurrentDateTime()) +", diff: "+diffMs+"ms");
									diffMs= 1;
								}
								if( diffMs > 0){
									camera.NextFrameRelease();
								}	
							}
							break;
						case PlaybackPause:
							break;				
						}
						// Updated in every state, including pause, so time spent paused is not
						// added when play resumes.
						lastTime=nanoSec;	

					}
					// The sleep is outside the lock so Play can take it between ticks. An
					// interrupt during the sleep throws, and the catch stops the loop.
					sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception stops the loop, and thrPlayer is then cleared if it is still
					// this thread. The next StartPlayerThread call creates a fresh thread.
					mRun = false;
				}
			}
			Log.d("Playback","Thread stopped");
			// A newer player thread may already have taken the field.
			if (thrPlayer == this) thrPlayer = null;
		}
		
		/**
		 * The loop checks this flag once per tick, so false ends the thread after the current
		 * tick.
		 */
		void setRunning(boolean value) {
			mRun = value;
		}
		
		/**
		 * Clears the field so the next StartPlayerThread builds a new thread instead of reusing
		 * this one.
		 */
		@Override
		public void interrupt() {
			super.interrupt();
			if (thrPlayer == this) thrPlayer = null;
		}
	};	
	
	/**
	 * Inflates the layout, wires the four buttons and starts the clock at the current wall time.
	 */
	private void loadViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.player_view,this,true);
		mCalendar = Calendar.getInstance();
		labelDate =(TextView) findViewById(R.id.textViewDate);
		
		btnPlayF = (ImageButton) findViewById(R.id.buttonPlayF);
		btnPlayF.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("Playback","Play forward t="+Tools.DateTimeToString(getCurrentDateTime()));
				// The play buttons resume from the current clock, not from the picked time. The
				// thread is started before the stream is told to play.
				StartPlayerThread();
				if ( camera != null ) camera.PlayForward(getCurrentDateTime());
			}
		});
		
		btnPlayB = (ImageButton) findViewById(R.id.buttonPlayB);
		btnPlayB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("Playback","Play backward t="+Tools.DateTimeToString(getCurrentDateTime()));
				StartPlayerThread();
				if ( camera != null ) camera.PlayBackward(getCurrentDateTime());			
			}
		});
		
		btnPause = (ImageButton) findViewById(R.id.buttonPause);
		btnPause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("Playback","Pause");
				if ( camera != null ) camera.Pause();			
			}
		});

		btnDate = (ImageButton) findViewById(R.id.buttonCalendar);
		btnDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
		setCurrentTime(System.currentTimeMillis());
	}
	
	/**
	 * Stops the stream, drops its pre-buffer, moves the clock to datetime and plays forward from
	 * there, all under the player thread's lock.
	 */
	public void Play(Date datetime) {		
		StartPlayerThread();
		if ( camera != null ) {
			synchronized (thrPlayer) {			
				Stop();
				setCurrentTime(datetime.getTime());
				camera.PlayForward(getCurrentDateTime());
			}		
		}
	}
	
	/**
	 * Same steps as Play but backward, and without taking the player thread's lock.
	 */
	public void PlayBackward(Date datetime){
		StartPlayerThread();
		if ( camera != null ) {
			Stop();
			setCurrentTime(datetime.getTime());
			camera.PlayBackward(getCurrentDateTime());
		}		
	} 
	
	/**
	 * Clearing the pre-buffer keeps frames from the old position from being shown after a seek.
	 */
	public void Stop(){
		if ( camera != null ) {
			camera.Pause();
			camera.ClearPreBuffer();
		}
	}
	
	/**
	 * Cancels any pending days-list request and, for a non-null camera, starts one for the new
	 * stream. null only cancels, as Destroy uses it.
	 */
	public void setCamera(PlaybackStream camera) {
		this.camera = camera;
		if ( taskLoadDaysWithRecords != null){
			taskLoadDaysWithRecords.cancel(true);
		}
		if (camera != null){
			taskLoadDaysWithRecords = new LoadDaysWithRecordsAsyncTask();
			taskLoadDaysWithRecords.execute();
		}
	}
	
	public PlaybackStream getCamera(){
		return camera;
	}
	
	public long getCurrentTime() {
		return currentTime;
	}
	
	protected void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}
	
	public Date getCurrentDateTime(){
		return new Date(currentTime);
	}
	
	void StopPlayerThread() {
		StopPlayerThread(true);
	}
	// Threads
	void StopPlayerThread(boolean wait) {
		if (thrPlayer != null) {
			Log.d("Playback","Thread stopping...");
			thrPlayer.setRunning(false);
			if (!wait) return;
			boolean retry = true;
			while (retry) {
				try {					
					thrPlayer.join(500);
					retry = false;
				} catch (Exception e) {
					Log.v("Exception Occured", e.getMessage());
				}
			}
			thrPlayer = null;
		}
	}
	/**
	 * Does nothing while a thread is referenced, so repeated play clicks share one thread.
	 */
	void StartPlayerThread() {
		if (thrPlayer == null) {
			Log.d("Playback","Thread starting...");
			thrPlayer = new PlayerThread();
			thrPlayer.setRunning(true);
			thrPlayer.start();
		}
	}
	
	/**
	 * Stops and waits for the player thread, then drops the camera and cancels the days-list task.
	 */
	public void Destroy() {
		StopPlayerThread();
		setCamera(null);		
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Choosing a date sets only the date fields of mCalendar, cancels any earlier day-detail task,
	 * opens the time picker and loads that day's detail.
	 */
	public void showDatePickerDialog() {
		datePicker = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog,
							int year, int month, int day) {
						mCalendar.set(Calendar.YEAR, year);
						mCalendar.set(Calendar.MONTH, month);
						mCalendar.set(Calendar.DATE, day);
						Log.d("TimePicker", "Date set: "+ mCalendar.getTime().toString());
						if (taskLoadDayRecordInfo != null)
							taskLoadDayRecordInfo.cancel(true);
						taskLoadDayRecordInfo = new LoadRecInfoAsyncTask();
						showTimePickerDialog();
						taskLoadDayRecordInfo.execute(mCalendar);						
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));		
		// Without a camera no day is marked. The marks may be null here until
		// LoadDaysWithRecordsAsyncTask fills them in onPostExecute.
		datePicker.setMarkedDates(camera != null ? camera.getDaysWithRecords() : null);

		// The context must be an Activity; any other context fails this cast.
		Activity activity = (Activity) getContext();
		datePicker.show(activity.getFragmentManager(), "Date_Picker");

		// A new days-list task starts each time the dialog opens. When the list is already known
		// it returns false and changes nothing.
		if ( taskLoadDaysWithRecords != null){
			taskLoadDaysWithRecords.cancel(true);
		}
		taskLoadDaysWithRecords = new LoadDaysWithRecordsAsyncTask();
		taskLoadDaysWithRecords.execute();

	}

	/**
	 * Setting a time plays forward from mCalendar's full date and time.
	 */
	public void showTimePickerDialog() {
		timePicker = TimePickerDialog.newInstance(
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(RadialPickerLayout view, int hourOfDay,
							int minute, int second) {
						mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						mCalendar.set(Calendar.MINUTE, minute);
						mCalendar.set(Calendar.SECOND, second);
						Log.d("TimePicker", "Time set: "+ mCalendar.getTime().toString());
						Play(mCalendar.getTime());
						updateDateTimeLabel();
					}

					@Override
					public void onSelectHour(RadialPickerLayout view) {
						// Each mark is a bit set: 1 has records, 2 motion, 4 alarm. An hour with
						// both motion and alarm gets 7, and an hour with no records gets 0.
						int[] hMarks = view.getHoursMarks();
						if (hMarks != null ){
							if (camera != null) {
								// Stays null until the day's detail has arrived, and then no marks
								// are changed.
								hoursRec = camera.GetRecordsOfDay(mCalendar.getTime());						
								if (hoursRec != null) {
									if (timePicker.is24HourMode()) {
										for (int h=0;h<hMarks.length ;h++){
											if (hoursRec[h]!=null && hoursRec[h].HasRecords()){
												hMarks[h]=1;
												if (hoursRec[h].IsMotion()) hMarks[h]=hMarks[h] | 2;
												if (hoursRec[h].IsAlarm()) hMarks[h]=hMarks[h] | 4;							
											}else{
												hMarks[h]=0;
											}
										}
									}else {
										// 12-hour dial: mark slot h with the record of hourOfDay (shifted by 12 in PM)
										int hourOfDay = timePicker.isPM() ? 12 : 0;
										for (int h=0 ; h < 12 ;h++){
											if (hoursRec[hourOfDay]!=null && hoursRec[hourOfDay].HasRecords()){
												hMarks[h]=1;
												if (hoursRec[hourOfDay].IsMotion()) hMarks[h]=hMarks[h] | 2;
												if (hoursRec[hourOfDay].IsAlarm()) hMarks[h]=hMarks[h] | 4;							
											}else {
												hMarks[h]=0;
											}
											hourOfDay++;
										}
									}
								}
							}
						}
						view.invalidate();
					}

					@Override
					public void onSelectMinute(RadialPickerLayout view) {
						int[] mMarks = view.getMinutesMarks();
						if(mMarks!=null){
							if (hoursRec!=null){
								// view.getHours() indexes hoursRec directly as the hour of day.
								RecHour hourRecord = hoursRec[view.getHours()];								
								for (int m=0;m<mMarks.length ;m++){
									// Minute marks use the same bits as hour marks, read from the
									// selected hour's record.
									if ((hourRecord)!=null && hourRecord.HasRecordsOfMinute(m)){
										mMarks[m]=1;
										if (hourRecord.IsMotionInMinute(m)) mMarks[m]=mMarks[m] | 2;										
										if (hourRecord.IsAlarmInMinute(m)) mMarks[m]=mMarks[m] | 4;
									}else{
										mMarks[m]=0;
									}																					
								}								
							}
						}	
						view.invalidate();
					}

					@Override
					public void onSelectSecond(RadialPickerLayout view) {
						int[] sMarks = view.getSecondsMarks();
						if(sMarks!=null){
							if (hoursRec!=null){
								RecHour hour = hoursRec[view.getHours()];	
								int minute = view.getMinutes();
								if (hour!=null){
									for (int s=0 ; s< sMarks.length ; s++){
										RecSecond rs = hour.GetSecond(minute, s);
										if (rs.isWrited()) {
											sMarks[s]=1;
											if(rs.isMotion()) sMarks[s]|=2;
											// Alarm and panic seconds share bit 4.
											if (rs.isAlarm() || rs.isPanic()) sMarks[s]|=4;
										}else{
											sMarks[s]=0;
										}
									}								
								}
							}
						}
						view.invalidate();
					}
				}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND), DateFormat.is24HourFormat(getContext()));	
		Activity activity = (Activity) getContext();
		timePicker.show(activity.getFragmentManager(), "Time_Picker");
	}

	/**
	 * Called from the player thread, so the text is set through post on the label's UI thread.
	 */
	void updateDateTimeLabel(){
		labelDate.post(new Runnable() {			
			@Override
			public void run() {
				Date current = getCurrentDateTime();
				labelDate.setText(Tools.DateToString(current)+"\n"+Tools.TimeToString(current));				
			}
		});
	}
	/**
	 * Sends the day-detail request, then polls every 500 ms for up to 5 s until the stream has
	 * that day's hours. True makes an open time picker redraw its marks.
	 */
	private class LoadRecInfoAsyncTask extends AsyncTask<Calendar, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Calendar... params) {
			if (camera != null) {
				try {
					if (camera.RequestForRecodsDetail(params[0].get(Calendar.YEAR), params[0].get(Calendar.MONTH), params[0].get(Calendar.DAY_OF_MONTH))){
						long timeout = System.currentTimeMillis() + 5000;
						while(timeout > System.currentTimeMillis() ){
							// Polls with mCalendar, the same object that showDatePickerDialog
							// passes as params[0].
							if (camera.GetRecordsOfDay(mCalendar.getTime())!=null){
								return true;														
							}
							Thread.sleep(500);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result){
				if (timePicker!=null){					
					timePicker.RefreshTimePickerMark();
				}
			}
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	/**
	 * Asks for the list of days with records only when the stream has none yet, then polls every
	 * 500 ms for up to 5 s. On success an open date picker is marked.
	 */
	private class LoadDaysWithRecordsAsyncTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			if (camera != null) {
				try {
					if ( camera.getDaysWithRecords() == null ){
						if (camera.RequestForDaysList()){
							long timeout = System.currentTimeMillis() + 5000;
							while(timeout > System.currentTimeMillis() ){
								if (camera.getDaysWithRecords()!=null){
									return true;														
								}
								Thread.sleep(500);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result){
				if (datePicker!=null){					
					datePicker.setMarkedDates(camera.getDaysWithRecords());
				}
			}
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}	
}

/*
 * Plays back recorded video of a live stream, taking name, path, device and codec parameters from
 * it and handing out frames from a prebuffer. PlayForward or PlayBackward empties the prebuffer
 * and sets the start time and state. LoadBuffer, called repeatedly, asks the device for more
 * frames (20 forward, 5 backward) while no request is outstanding and the buffer spans under 4
 * seconds. Received frames enter through AddDataPackageToPrebuffer, which lowers the outstanding
 * count. A consumer takes them with NextFramePeek and NextFrameRelease, and each released frame
 * goes through the base AddDataPackage. preBuffer is the lock for the queue, nextFrame and most
 * reqCount updates.
 */
package aat.pl.nms.Device;

import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.Commands.PlaybackDataRequest;
import aat.pl.nms.Commands.PlaybackRecordsListRequest;
import aat.pl.nms.Commands.PlaybackRequest;
import aat.pl.nms.Commands.PlaybackResponse;
import aat.pl.nms.Common.RecHour;
import aat.pl.nms.Common.RecRange;
import aat.pl.nms.Tools;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.LinkedList;

public class PlaybackStream extends NmsStream {

	/**
	 * Stream whose name, path and decoder flag this playback stream reports.
	 */
	private NmsStream LiveStream;
	private RecRange RecordsInfo;
	private Date[] DaysWithRecords;

	public PlaybackStream(NmsStream liveStream) {
		super(liveStream.getDevice());
		setLiveStream(liveStream);
		// setStreamParameters stores the reference, so a codec written in
		// AddDataPackageToPrebuffer also changes the live stream's parameters.
		setStreamParameters(liveStream.getStreamParameters());
	}

	@Override
	public String getName() {
		// E.g. "Door" becomes "Door playback".
		return LiveStream.getName() + " playback";
	}

	@Override
	public String getPath() {
		return LiveStream.getPath();
	}

	@Override
	public boolean isHWDecoderDisabled() {
		return LiveStream.isHWDecoderDisabled();
	}

	@Override
	public void setHWDecoderDisabled(boolean hWDecoderDisabled) {
		LiveStream.setHWDecoderDisabled(hWDecoderDisabled);
	}

	@Override
	protected void AddDataPackage(DataPackage dataPackage) {
		// NextFrameRelease passes the result of poll, which is null on an empty queue; such nulls
		// stop here.
		if (dataPackage == null)
			return;
		super.AddDataPackage(dataPackage);
	}

	class QueueBuffer extends LinkedList<DataPackage> {
		@Override
		public boolean add(DataPackage dataPackage) {
			return super.add(dataPackage);
		}

		/**
		 * Span in ms between the first and last timestamps, e.g. frames 3500 ms apart give 3500;
		 * the absolute value keeps reverse order positive, and an empty queue gives -1.
		 */
		public int GetTimeLenght() {
			if (!isEmpty()) {
				return Math.abs((int) (getFirst().TimeStamp.getTime() - getLast().TimeStamp
						.getTime()));
			} else
				return -1;
		}
	}

	QueueBuffer preBuffer = new QueueBuffer();

	/**
	 * First video frame since the last PlayForward or PlayBackward; it sets the current time.
	 */
	DataPackage firstFrame;

	public void AddDataPackageToPrebuffer(DataPackage dataPackage) {
		synchronized (preBuffer) {
			// Each received package lowers the outstanding count, and LoadBuffer asks for more
			// only below 1.
			reqCount--;
			preBuffer.add(dataPackage);
		}
		if (dataPackage.isVideo()) {
			if (dataPackage.isFullFrame())
				getStreamParameters().VideoCodec = dataPackage.getCodecVideo();
			if (firstFrame == null) {
				firstFrame = dataPackage;
				setCurrentTime(dataPackage.TimeStamp.getTime());
			}
		}
	}

	@Override
	@JsonIgnore
	public boolean isLiveStreamAvailable() {
		// Playback reports live data as always available, skipping the base timeout and connection
		// checks.
		return true;
	}

	@Override
	@JsonIgnore
	public boolean isLiveStreamEnabled() {
		// Playback skips the base checks on settings, parameters and codec.
		return true;
	}

	protected void OnPlaybackResponse(PlaybackResponse res) {
		// End of stream and no data both pause; other codes leave the state unchanged.
		switch (res.Code) {
			case EndOfStream:
				setState(ECameraState.PlaybackPause);
				break;
			case NoData:
				setState(ECameraState.PlaybackPause);
				break;
		}

	}

	/**
	 * Resetting reqCount and firstFrame lets loading start at once and the next video frame set
	 * the time; the prebuffer is emptied, so no frame of the other direction is shown.
	 */
	public void PlayForward(Date date) {
		ClearPreBuffer();
		reqCount = 0;
		timeStart = date;
		setCurrentTime(date.getTime());
		setState(ECameraState.Playback);
		firstFrame = null;
	}

	protected void GetDataForward(int count) {
		PlaybackDataRequest req = new PlaybackDataRequest();
		req.Path = getPath();
		req.Count = count;
		// Every request starts from timeStart, which only PlayForward and PlayBackward set.
		req.Time = timeStart;
		req.State = ECameraState.Playback;
		// Under the lock that the receive thread takes to lower it.
		synchronized (preBuffer) {
			reqCount += count;
		}
		getDevice().SendAskPlayback(req);
	}

	protected void GetDataBackward(int count) {
		PlaybackDataRequest req = new PlaybackDataRequest();
		req.Path = getPath();
		req.Count = count;
		req.Time = timeStart;
		req.State = ECameraState.PlaybackReverse;
		// Under the lock that the receive thread takes to lower it.
		synchronized (preBuffer) {
			reqCount += count;
		}
		getDevice().SendAskPlayback(req);
	}

	public boolean RequestForDaysList() {
		PlaybackRequest req = new PlaybackRequest();
		req.Path = getPath();
		// Cleared so getDaysWithRecords gives null until OnReceiveDaysList stores the answer.
		DaysWithRecords = null;
		return getDevice().SendAskPlaybackDaysRecords(req);
	}

	protected void OnReceiveDaysList(Date[] dates) {
		setDaysWithRecords(dates);
	}

	public RecHour[] GetRecordsOfDay(Date date) {
		if (RecordsInfo != null) {
			// One slot per hour of day; hours without records stay null, and null is returned when
			// no info is loaded or no hour falls on the date.
			RecHour[] res = new RecHour[24];
			boolean found = false;
			for (RecHour rinfo : RecordsInfo.Hours)
				if (Tools.DateIsEqualsDay(date, rinfo.Time)) {
					res[Tools.DateGetHourOfDay(rinfo.Time)] = rinfo;
					found = true;
				}
			if (found)
				return res;
		}
		return null;
	}

	public boolean RequestForRecodsDetail(int year, int month, int day) {
		PlaybackRecordsListRequest req = new PlaybackRecordsListRequest();
		req.Path = getPath();
		// Date's constructor takes the year minus 1900 and a zero-based month, so month must be 0
		// to 11; the range runs 00:00 to 23:59 in the default time zone.
		req.From = new Date(year - 1900, month, day, 0, 0);
		req.To = new Date(year - 1900, month, day, 23, 59);

		return getDevice().SendAskPlaybackRecordsDetails(req);
	}

	int reqCount = 0;
	Date timeStart;

	public void PlayBackward(Date date) {
		ClearPreBuffer();
		reqCount = 0;
		timeStart = date;
		setCurrentTime(date.getTime());
		setState(ECameraState.PlaybackReverse);
		firstFrame = null;
	}

	public void Pause() {
		PlaybackDataRequest req = new PlaybackDataRequest();
		req.Path = getPath();
		req.State = ECameraState.PlaybackPause;
		getDevice().SendAskPlayback(req);
		setState(ECameraState.PlaybackPause);
	}

	public void LoadBuffer() {

		switch (getState()) {
			case Playback:
				// An empty buffer gives -1 and so triggers a request; e.g. a 3000 ms span with
				// nothing pending asks for 20 frames, while pending frames block any request.
				if (reqCount < 1 && GetBufferTime() < 4000)
					GetDataForward(20);
				break;
			case PlaybackReverse:
				if (reqCount < 1 && GetBufferTime() < 4000)
					GetDataBackward(5);
				break;
			// Stopped and paused states request nothing; any other state is ignored.
			case PlaybackStopped:
				break;
			case PlaybackPause:
				break;
		}
	}

	@Override
	@JsonIgnore
	public float getLiveVideoFPS() {
		synchronized (preBuffer) {
			long buffTime = GetBufferTime();
			// E.g. 30 frames over 1500 ms give 20 fps; 10 frames or fewer fall back to the base
			// estimate.
			if (buffTime > 0 && preBuffer.size() > 10) {
				return preBuffer.size() * 1000f / buffTime;
			}
		}
		return super.getLiveVideoFPS();
	}

	/**
	 * Set by PlayForward, PlayBackward and the first video frame after them.
	 */
	private long currentTime;

	public Date getCurrentDateTime() {
		return new Date(currentTime);
	}

	public int GetBufferTime() {
		synchronized (preBuffer) {
			return preBuffer.GetTimeLenght();
		}
	}

	public void ClearPreBuffer() {
		synchronized (preBuffer) {
			preBuffer.clear();
			// Cleared with the queue so a peek never returns a removed frame.
			nextFrame = null;
		}
	}

	DataPackage nextFrame;

	public DataPackage NextFramePeek() {
		synchronized (preBuffer) {
			// The head stays cached until NextFrameRelease or ClearPreBuffer.
			if (nextFrame == null)
				nextFrame = preBuffer.peek();
			return nextFrame;
		}
	}

	public DataPackage NextFrameRelease() {
		synchronized (preBuffer) {
			// Removes the head, caches the new head, and feeds the removed frame to the base
			// counters and DataBuffer; an empty queue returns null.
			DataPackage res = preBuffer.poll();
			nextFrame = preBuffer.peek();
			AddDataPackage(res);
			return res;
		}
	}

	float speed = 1f;

	private void setLiveStream(NmsStream liveStream) {
		LiveStream = liveStream;
	}

	protected void OnReceiveRecordsInfo(RecRange rinfo) {
		RecordsInfo = rinfo;

	}

	public long getCurrentTime() {
		return currentTime;
	}

	public Date[] getDaysWithRecords() {
		return DaysWithRecords;
	}

	public NmsStream getLiveStream() {
		return LiveStream;
	}

	protected void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	protected void setDaysWithRecords(Date[] daysWithRecords) {
		DaysWithRecords = daysWithRecords;
	}

}

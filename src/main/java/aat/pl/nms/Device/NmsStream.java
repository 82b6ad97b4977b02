/*
 * Holds one camera stream's state: path and name, codec parameters, record info, and the timings
 * that decide whether live video is wanted, enabled and arriving. Callers mark interest with
 * RequestForWatching, and isWatching stays true for 2 seconds after each call. Incoming packages
 * go through AddDataPackage, which stamps the receive time, updates a frames-per-second estimate
 * and appends to the DataBuffer. isLiveStreamAvailable turns false after 5 seconds without data or
 * while the device is disconnected, and then resets that estimate. A stream may be linked to a
 * main and a preview stream, and a playback stream is created lazily and cached on it.
 */
package aat.pl.nms.Device;

import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.Commands.RecordInfo;
import aat.pl.nms.Commands.StreamDescribe;
import aat.pl.nms.Common.DataBuffer;
import aat.pl.nms.Common.FisheyeParameters;
import aat.pl.nms.Common.ImageSize;
import aat.pl.nms.Common.VideoCodecType;
import aat.pl.nms.Root;
import aat.pl.nms.Tools;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Jackson writes path and name first; getters marked JsonIgnore are left out of the JSON.
 */
@JsonPropertyOrder({ "path", "name" })
public class NmsStream {

	// Resolution that StopWatching falls back to once nobody watches the stream.
	public static ImageSize MIN_IMAGE_SIZE = ImageSize.QVGA;

	public NmsStream() {
	}

	public NmsStream(NmsDevice dev) {
		setDevice(dev);
	}

	@Override
	public String toString() {
		// Needs a non-null path; e.g. name "Door", path "p1" and division path "p1s" give "Door
		// (p1/p1s)", while equal paths give just "Door".
		if (!getPath().equals(getPathDivision()))
			return String.format("%s (%s/%s)", getName(), getPath(), getPathDivision());
		else
			return getName();
	}

	// Starts as Stopped and changes only through setState.
	private ECameraState State = ECameraState.Stopped;

	private boolean HWDecoderDisabled;

	public boolean hasRecords() {
		RecordInfo rinfo = getRemoteRecordInfo();
		// A preview stream answers with the main stream's record info.
		if (isPreviewStream())
			rinfo = getStreamMain().getRemoteRecordInfo();

		// Null info or zero record space both count as no records.
		if (rinfo != null && rinfo.RecordSpaceSize > 0L)
			return true;
		return false;
	}

	private boolean Recording;
	private boolean Motion;
	// QCIF until a watch request or StopWatching changes it; isLiveStreamEnabled checks it against
	// UNKNOWN.
	private ImageSize maxImageSize = ImageSize.QCIF;
	private NmsDevice Device;
	private boolean EnabledPtz;

	private String Path;
	private String PathDivision;
	private String Name;
	private RecordInfo RemoteRecordInfo;
	private int RemoteNMSid;
	private int RemoteOwnerNMSid;
	private StreamDescribe StreamParameters;
	private FisheyeParameters FisheyeParams;

	int remoteStreamId=0;
	
	// StreamMain and StreamPreview stay null for a single stream; their getters then return this.
	private NmsStream StreamMain;
	private NmsStream StreamPreview;

	// Receives every package passed to AddDataPackage.
	private DataBuffer Buffer = new DataBuffer();

	// TimeWatching is not reset, so isWatching can stay true for up to 2 seconds after this call.
	public void StopWatching() {
		setMaxImageSize(MIN_IMAGE_SIZE);
		setTimeLastLiveDataReq(0);
	}

	/** żądanie transmisji strumienia */
	@JsonIgnore
	public void RequestForWatching(ImageSize imageSize) {
		// Each call renews the 2-second window that isWatching checks.
		TimeWatching = System.currentTimeMillis();
		setMaxImageSize(imageSize);
	}

	@JsonIgnore
	public boolean isWatching() {
		return !Tools.IsTimeout(2000, TimeWatching);
	}
	
	private long TimeWatching;
	private long TimeLiveDataStart;
	private long TimeLastLiveData;
	private long TimeLastLiveDataReq;

	/** czas ostatniego zapytania o obrazek podgladu */
	private long TimeLastPictureReq;
	/** czas ostatnie odebrania obrazka podgladu */
	private long TimeLastPicture;

	private DataPackage LastFrame;
	private Bitmap LastPicture;

	// A zero request time makes isLivePicureReq return true, so a new preview picture is due.
	public void RequestLivePicture() {
		setTimeLastPictureReq(0);
	}

	// Dropping the cached bitmap makes the next getLastPicture decode this frame.
	void setLastFrame(DataPackage frame) {
		LastFrame = frame;
		setTimeLastPicture(System.currentTimeMillis());
		LastPicture = null;
	}

	@JsonIgnore
	public Bitmap getLastPicture() {
		// Working on local copies keeps the check and the use on the same objects even if
		// setLastFrame runs in between.
		Bitmap picture = LastPicture;
		if (picture == null) {
			DataPackage frame = LastFrame;
			if (frame != null) {
				// The whole payload is decoded on demand, and the bitmap is kept until the next
				// setLastFrame.
				picture = Tools.DecodeImage(frame.Data, 0, frame.Data.length);
				LastPicture = picture;
			}
		}
		return picture;
	}

	protected void setStreamParameters(StreamDescribe streamParameters) {
		// Null or codec None is ignored, so known parameters are not overwritten by an empty
		// description.
		if (streamParameters != null)
			if (streamParameters.VideoCodec != VideoCodecType.None)
				StreamParameters = streamParameters;
	}

	@JsonIgnore
	public boolean isLiveStreamEnabled() {
		// The global switch being off overrides every later check.
		if (!Root.Settings.EnableLiveStreaming)
			return false;
		if (StreamParameters == null)
			return false;
		// Unless division streaming is enabled, only a stream whose size is UNKNOWN streams live;
		// the default QCIF, or QVGA after StopWatching, gives false.
		if (!(maxImageSize == ImageSize.UNKNOWN || Root.Settings.EnableLiveStreamOnDivision)) {
			return false;
		}
		// H264, MPEG4, HEVC and MJPEG pass, since streaming is already known to be enabled here;
		// any other codec gives false.
		switch (StreamParameters.VideoCodec) {
			case H264:
			case MPEG4:
			case HEVC:
				return Root.Settings.EnableLiveStreaming;
			case MJPEG:
				return true;
			default:
				return false;

		}
	}

	@JsonIgnore
	public boolean isLiveStreamOnlyFullFrames() {
		// Full frames only when division streaming and the full-frame option are both on and a
		// concrete size is requested.
		return Root.Settings.EnableLiveStreamOnDivision && Root.Settings.VideoOnlyFullFrameOnDivision && getMaxImageSize() != ImageSize.UNKNOWN;
	}

	@JsonIgnore
	public boolean isLiveStreamAvailable() {
		// The device must be set; after 5000 ms without a package the FPS counter restarts, so the
		// next package opens a new measuring window.
		if (Tools.IsTimeout(5000, TimeLastLiveData) || !getDevice().IsConnected()) {
			ResetFPSCounter();
			return false;
		}
		return true;
	}

	protected void AddDataPackage(DataPackage dataPak) {
		TimeLastLiveData = System.currentTimeMillis();
		// While the counter is 0, non-video packages keep moving the start time, so the window
		// opens at the first video frame.
		if (counterLiveVideoFrame == 0) {
			TimeLiveDataStart = TimeLastLiveData;
		}
		if (dataPak.isVideo()) {
			counterLiveVideoFrame++;
			// E.g. 50 video frames with the last 2000 ms after the start give 25 fps; the first
			// frame has time 0 and is skipped to avoid dividing by zero.
			long time = TimeLastLiveData - TimeLiveDataStart;
			if (time > 0) {
				fpsLiveStream = (counterLiveVideoFrame * 1000f) / time;
			}
		}
		getBuffer().AddFrame(dataPak);
	}

	private PlaybackStream StreamPlayback;

	// Repeated calls return the same cached object until DestroyPlaybackStream.
	public PlaybackStream CreatePlaybackStream() {
		PlaybackStream playbackStream = getStreamPlayback();
		if (playbackStream == null) {
			playbackStream = new PlaybackStream(this);
		}
		setStreamPlayback(playbackStream);
		return playbackStream;
	}

	@JsonIgnore
	public void DestroyPlaybackStream() {
		// Clears the cache on the main stream as well as on this one.
		getStreamMain().setStreamPlayback(null);
		setStreamPlayback(null);
	}

	@JsonIgnore
	public boolean isPreviewStream() {
		// True only when a different main stream is linked.
		return getStreamMain() != this;
	}

	@JsonIgnore
	public boolean hasPreviewStream() {
		// True only when a different preview stream is linked.
		return getStreamPreview() != this;
	}

	@JsonIgnore
	public boolean isDualStream() {
		return hasPreviewStream() || isPreviewStream();
	}

	@JsonIgnore
	private void setStreamPlayback(PlaybackStream streamPlayback) {
		StreamPlayback = streamPlayback;
	}

	protected void ResetFPSCounter() {
		counterLiveVideoFrame = 0;
		fpsLiveStream = 0;
	}

	// Video frames since the last ResetFPSCounter; fpsLiveStream is derived from it in
	// AddDataPackage.
	long counterLiveVideoFrame;
	float fpsLiveStream;

	@JsonIgnore
	public DataBuffer getBuffer() {
		return Buffer;
	}

	@JsonIgnore
	public NmsDevice getDevice() {
		return Device;
	}

	@JsonIgnore
	public FisheyeParameters getFisheyeParams() {
		return FisheyeParams;
	}

	@JsonIgnore
	public DataPackage getLastFrame() {
		return LastFrame;
	}

	@JsonIgnore
	public float getLiveVideoFPS() {
		return fpsLiveStream;
	}

	protected ImageSize getMaxImageSize() {
		return maxImageSize;
	}

	public String getName() {
		return Name;
	}

	public String getPath() {
		return Path;
	}

	@JsonIgnore
	public String getPathDivision() {
		return PathDivision;
	}

	@JsonIgnore
	public int getRemoteNMSid() {
		return RemoteNMSid;
	}

	@JsonIgnore
	public int getRemoteOwnerNMSid() {
		return RemoteOwnerNMSid;
	}

	@JsonIgnore
	public RecordInfo getRemoteRecordInfo() {
		return RemoteRecordInfo;
	}
	public int getRemoteStreamId() {
		return remoteStreamId;
	}
	
	@JsonIgnore
	public ECameraState getState() {
		return State;
	}

	@JsonIgnore
	public NmsStream getStreamMain() {
		if (StreamMain == null)
			return this;
		return StreamMain;
	}

	@JsonIgnore
	public StreamDescribe getStreamParameters() {
		return StreamParameters;
	}

	@JsonIgnore
	public PlaybackStream getStreamPlayback() {
		return StreamPlayback;
	}

	@JsonIgnore
	public NmsStream getStreamPreview() {
		if (StreamPreview == null)
			return this;
		return StreamPreview;
	}

	protected long getTimeLastLiveDataReq() {
		return TimeLastLiveDataReq;
	}

	public long getTimeLastPicture() {
		return TimeLastPicture;
	}

	@JsonIgnore
	public long getTimeLastPictureReq() {
		return TimeLastPictureReq;
	}

	@JsonIgnore
	public boolean isEnabledPtz() {
		return EnabledPtz;
	}

	public boolean isHWDecoderDisabled() {
		return HWDecoderDisabled;
	}

	public boolean isLivePicureReq() {
		// RequestLivePicture sets the request time to zero, which makes this true.
		return getTimeLastPictureReq() <= 0;
	}

	@JsonIgnore
	public boolean isMotion() {
		return Motion;
	}

	@JsonIgnore
	public boolean isRecording() {
		return Recording;
	}

	protected void setDevice(NmsDevice device) {
		Device = device;
	}

	protected void setEnabledPtz(boolean enabledPtz) {
		EnabledPtz = enabledPtz;
	}

	protected void setFisheyeParams(FisheyeParameters fisheyeParams) {
		FisheyeParams = fisheyeParams;
	}

	public void setHWDecoderDisabled(boolean hWDecoderDisabled) {
		HWDecoderDisabled = hWDecoderDisabled;
	}

	protected void setMaxImageSize(ImageSize maxImageSize) {
		this.maxImageSize = maxImageSize;
	}

	protected void setMotion(boolean motion) {
		Motion = motion;
	}

	protected void setName(String name) {
		Name = name;
	}

	protected void setPath(String path) {
		Path = path;
	}

	protected void setPathDivision(String pathDivision) {
		PathDivision = pathDivision;
	}

	protected void setRecording(boolean recording) {
		Recording = recording;
	}

	protected void setRemoteNMSid(int remoteNMSid) {
		RemoteNMSid = remoteNMSid;
	}

	protected void setRemoteOwnerNMSid(int remoteOwnerNMSid) {
		RemoteOwnerNMSid = remoteOwnerNMSid;
	}

	protected void setRemoteRecordInfo(RecordInfo recordCounters) {
		RemoteRecordInfo = recordCounters;
	}
	@JsonIgnore
	public void setRemoteStreamId(int remoteStreamId) {
		this.remoteStreamId = remoteStreamId;
	}
	
	@JsonIgnore
	public void setState(ECameraState state) {
		State = state;
	}

	@JsonIgnore
	protected void setStreamMain(NmsStream stream) {
		StreamMain = stream;
	}

	@JsonIgnore
	protected void setStreamPreview(NmsStream streamSmall) {
		StreamPreview = streamSmall;
	}

	protected void setTimeLastLiveDataReq(long timeLastLiveDataReq) {
		TimeLastLiveDataReq = timeLastLiveDataReq;
	}

	protected void setTimeLastPicture(long timeLastPicture) {
		TimeLastPicture = timeLastPicture;
	}

	protected void setTimeLastPictureReq(long timeLastPictureReq) {
		TimeLastPictureReq = timeLastPictureReq;
	}

}

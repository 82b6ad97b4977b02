/*
 * Camera stream states for live view, playback in either direction, and stream errors.
 */
package aat.pl.nms.Device;

public enum ECameraState {
	Stopped,
	GoToLive,
	Live,
	LiveLost,
	Playback,
	PlaybackStopped,
	PlaybackPause,
	Initialize, 
	PlaybackReverse, StreamNotFound, ConnectionLimitExceed
	
}

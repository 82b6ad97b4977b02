package aat.pl.nms.Commands;

import aat.pl.nms.Device.ECameraState;

/**
 * Base of the playback responses: the inherited stream Path plus a result code and camera state.
 */
public class PlaybackResponse extends StreamPath {

  public PlaybackResponseCode Code;
  public ECameraState State;

  public enum  PlaybackResponseCode
  {
    Ok,
    Error,
    Initialized,
    EndOfStream,
    NoData,
  }
}

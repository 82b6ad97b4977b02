package aat.pl.nms.Commands;

import aat.pl.nms.Device.ECameraState;

import java.util.Date;

/**
 * Playback data request with speed, count and camera state; Time defaults to the moment of
 * construction.
 */
public class PlaybackDataRequest extends PlaybackRequest{
  public Date Time = new Date();
  public double Speed;
  public int Count;
  public ECameraState State;
}

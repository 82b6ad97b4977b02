package aat.pl.nms.Commands;

/**
 * Live stream request: stream path, frame rate, timeout and audio switch.
 */
public class LiveDataRequest {
  public String Path;
  public int FPS;
  public int Timeout;
  public boolean EnableAudio;
}

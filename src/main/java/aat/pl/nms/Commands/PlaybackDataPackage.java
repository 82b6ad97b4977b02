package aat.pl.nms.Commands;

/**
 * Przesyłana paka
 */
public class PlaybackDataPackage extends DataPackage {

  /**
   * Odtwarzanie nagrań archiwalnych: pozostało klatek w buforze serwera do wysłania
   */
  public int FrameQueue;
}

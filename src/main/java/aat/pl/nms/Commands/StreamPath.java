package aat.pl.nms.Commands;

/**
 * Base class holding the stream Path shared by playback requests and responses.
 */
public class StreamPath {
  public String Path;
}

package aat.pl.nms.Commands;

import aat.pl.nms.Common.ImageSize;

import java.util.Date;

/**
 * Asks for one archived frame from Path at Time, in Size.
 */
public class PlaybackPictureRequest extends PlaybackRequest {
  public Date Time;
  public ImageSize Size;
}

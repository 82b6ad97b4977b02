package aat.pl.nms.Commands;

import aat.pl.nms.Common.ImageSize;

/**
 * Asks for a single frame from the stream at Path, in Size.
 */
public class PictureRequest {
  public String Path;
  public ImageSize Size;
}

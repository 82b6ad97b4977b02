package aat.pl.nms.Commands;

import java.util.Date;

/**
 * Asks for the recordings of Path between From and To.
 */
public class PlaybackRecordsListRequest extends PlaybackRequest {
  public Date From;
  public Date To;
}

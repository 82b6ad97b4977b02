package aat.pl.nms.Commands;

import java.util.Date;

/**
 * Playback response listing the days that hold recordings.
 */
public class PlaybackDaysListResponse extends PlaybackResponse {
  public Date[] RecordsDays;
}

package aat.pl.nms.Commands;

import aat.pl.nms.Common.RecRange;

/**
 * Playback response carrying the range of recordings found for the path.
 */
public class PlaybackRecordsListResponse extends PlaybackResponse {
  public RecRange RecordsRange;
}

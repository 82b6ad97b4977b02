package aat.pl.nms.Commands;

/**
 * Base of the playback requests; it adds nothing to the inherited Path.
 */
public class PlaybackRequest extends StreamPath {
}

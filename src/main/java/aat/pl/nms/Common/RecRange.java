package aat.pl.nms.Common;

import java.util.Date;

/**
 * Recorded hours of a stream from From on; answer of PlaybackRecordsList.
 */
public class RecRange {
    public Date From;
    public RecHour[] Hours;
}

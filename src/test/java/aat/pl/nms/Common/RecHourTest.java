/*
 * Sets single-second flags in a RecHour and checks the hour-level, minute-level and per-second
 * queries the playback pickers use.
 */
package aat.pl.nms.Common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The record marks of the playback pickers are computed from a RecHour's second flags. */
public class RecHourTest {

    @Test
    public void minuteAndHourQueriesFollowTheSecondFlags() {
        RecHour hour = new RecHour();
        assertFalse(hour.HasRecords());
        // Index 10*60+59 = 659 is minute 10, second 59: the last second of that minute.
        hour.Seconds[10 * 60 + 59] = RecSecond.WRITED | RecSecond.MOTION;
        // Index 660 is minute 11, second 0, just past the minute-10 mark, so it must count only
        // for minute 11.
        hour.Seconds[11 * 60] = RecSecond.WRITED;
        // Index 45*60+1 = 2701 is minute 45, second 1.
        hour.Seconds[45 * 60 + 1] = RecSecond.WRITED | RecSecond.PANIC;

        assertTrue(hour.HasRecords() && hour.IsMotion() && hour.IsAlarm());
        assertTrue(hour.HasRecordsOfMinute(10) && hour.IsMotionInMinute(10));
        assertTrue(hour.HasRecordsOfMinute(11));
        // Minute 11 has a record but no motion or alarm flag, and minute 9 is empty.
        assertFalse(hour.IsMotionInMinute(11) || hour.IsAlarmInMinute(11) || hour.HasRecordsOfMinute(9));
        assertTrue(hour.IsAlarmInMinute(45));

        RecSecond second = hour.GetSecond(45, 1);
        assertTrue(second.isWrited() && second.isPanic());
        // PANIC makes IsAlarmInMinute true, yet this second's isAlarm stays false.
        assertFalse(second.isMotion() || second.isAlarm());
        assertFalse(hour.GetSecond(45, 0).isWrited());
    }
}

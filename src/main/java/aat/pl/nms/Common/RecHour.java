package aat.pl.nms.Common;

import java.util.Date;

/**
 * One recorded hour starting at Time. Seconds holds the RecSecond flags of each of its 3600
 * seconds (minute * 60 + second); the minute and hour queries are computed from them.
 */
public class RecHour {
    public Date Time;
    public byte[] Seconds = new byte[3600];

    public RecSecond GetSecond(int minute, int second) {
        return new RecSecond(Seconds[minute * 60 + second]);
    }

    public boolean HasRecords() {
        return Any(0, 3600, RecSecond.WRITED);
    }

    public boolean IsMotion() {
        return Any(0, 3600, RecSecond.MOTION);
    }

    public boolean IsAlarm() {
        return Any(0, 3600, RecSecond.ALARM | RecSecond.PANIC);
    }

    public boolean HasRecordsOfMinute(int minute) {
        return Any(minute * 60, 60, RecSecond.WRITED);
    }

    public boolean IsMotionInMinute(int minute) {
        return Any(minute * 60, 60, RecSecond.MOTION);
    }

    public boolean IsAlarmInMinute(int minute) {
        return Any(minute * 60, 60, RecSecond.ALARM | RecSecond.PANIC);
    }

    private boolean Any(int from, int count, int mask) {
        for (int i = from; i < from + count; i++) {
            if ((Seconds[i] & mask) != 0)
                return true;
        }
        return false;
    }
}

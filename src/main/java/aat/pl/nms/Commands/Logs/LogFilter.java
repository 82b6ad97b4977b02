/*
 * Collects the criteria for filtering logs: device and user lists, a time range, free text, flags,
 * and per-type color and enabled settings. The constructor starts with empty collections.
 * GetDefaultColor builds the default FilterData for a log type and falls back to the same default
 * for null.
 */
package aat.pl.nms.Commands.Logs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogFilter {
    public List<LogFilterCamera> DevID;
    public List<Integer> UserID;
    public boolean Enabled;
    public boolean IsSaved;
    public boolean ShowUnreadOnly;
    public String TextFilter;
    public Date DateTimeStart;
    public Date DateTimeEnd;
    /**
     * Starts empty and is never filled from GetDefaultColor, so a type missing here has no stored
     * setting until a caller puts one in.
     */
    public Map<LogType, FilterData> DLogsData;


    public LogFilter() {
        DevID = new ArrayList<LogFilterCamera>();
        UserID = new ArrayList<Integer>();
        if (DLogsData == null)
            DLogsData = new HashMap<LogType, FilterData>();
    }

    /**
     * Each call returns a new FilterData with Enabled set to true. Only thirteen types have their
     * own case, and types with the same value share one color. Any other type falls to the default
     * branch, whose value matches the alarm-device cases.
     */
    private FilterData GetDefaultFor(LogType t) {
        switch (t) {
            case LocalUser:
                return new FilterData(0xFFFFFF00, true);
            case LocalUserOut:
                return new FilterData(0xFFFFFF00, true);
            case HardDrive:
                return new FilterData(0xFFFF0000, true);
            case LogingInError:
                return new FilterData(0xFFFF0000, true);
            case deviceInput:
                return new FilterData(0xFF00FFFF, true);
            case deviceOutput:
                return new FilterData(0xFF00FFFF, true);
            case deviceNetworkLost:
                return new FilterData(0xFFFF00FF, true);
            case deviceMotionDetection:
                return new FilterData(0xFF00FF00, true);
            case alarmDeviceAlarm:
                return new FilterData(0xFF888888, true);
            case alarmDeviceFault:
                return new FilterData(0xFF888888, true);
            case alarmDeviceCommandOutput:
                return new FilterData(0xFF888888, true);
            case AlarmDevicePartitionState:
                return new FilterData(0xFF888888, true);
            case alarmDeviceZoneBypassChanged:
                return new FilterData(0xFF888888, true);

            default:
                return new FilterData(0xFF888888, true);

        }

    }
    /**
     * The null check has to come first, because a switch on a null enum throws
     * NullPointerException. A null type therefore gets the same default as an unlisted type.
     */
    public FilterData GetDefaultColor(LogType t) {
        if (t != null) {
            return GetDefaultFor(t);
        }
        return new FilterData(0xFF888888, true);
    }
}

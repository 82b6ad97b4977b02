/*
 * Supplies per-type metadata for LogType. Category sorts each type into application or device
 * logs, Name gives the text key for a type, and SortedList gives the order used to list types. All
 * three switch on or enumerate LogType. A constant added to the enum without matching cases here
 * becomes a device log, is named by its Java identifier, and goes at the end of the sorted list.
 */
package aat.pl.nms.Commands.Logs;

import java.util.ArrayList;
import java.util.List;

public class LogTypeAdditional {
    /**
     * A null type throws NullPointerException at the switch. Only ApplicationLogs and DeviceLogs
     * are ever returned; ExceptionLogs, StartScreen and StopScreen never are.
     */
    public static LogCategory Category(LogType t) {
        switch (t) {
            case aplicationOn:
            case aplicationOff:
            case LocalUser:
            case LocalUserOut:
            case HardDrive:
            case LogingInError:
            case ConfigurationChanged:
            case Configuration_backup:
            case RemoteUser:
            case firewall:
            case Panic:
            case serverStatus:
            case serverConfiguration:
            case EventScenarioConfig:
            case EventScenarioState:
            case fileSavingError:
            case ftpError:
            case emailError:
            case applicationNotEnoughDiskSpace:
                return LogCategory.ApplicationLogs;
            // Device, AVI export, stream, recording and alarm-device types all land here.
            // Configuration_backup (4002) and the event-scenario types are listed above, so they
            // count as application logs despite their 4000s codes.
            default:
                return LogCategory.DeviceLogs;
        }
    }

    /**
     * The returned strings are not unique per type: LocalUser and LocalUserOut both give "user".
     * Code that maps a name back to a type cannot tell those two apart.
     */
    public static String Name(LogType t) {
        switch (t) {
            case aplicationOn:
                return "LogAplicationOn";
            case aplicationOff:
                return "LogAplicationOff";
            case LocalUser:
            case LocalUserOut:
                return "user";
            case HardDrive:
                return "LogHDWarning";

                case LogingInError:
                return "loggingError";
            case ConfigurationChanged:
                return "configurationChanged";
            case Configuration_backup:
                return "backupConfiguration";
            case RemoteUser:
                return "remoteConnection";
            case firewall:
                return "firewall";

            case Panic:
                return "panic";
            case serverStatus:
                return "serverStatusChanged";
            case serverConfiguration:
                return "serverConfigurationChanged";
            case EventScenarioConfig:
                return "eventScenarioConfig";
            case EventScenarioState:
                return "scenarioState";

            case fileSavingError:
                return "fileSavingError";
            case ftpError:
                return "ftpError";
            case emailError:
                return "emailError";
            case applicationNotEnoughDiskSpace:
                return "toLowDiskSpace";
            case AviExportBroken:
                return "aviExportBroken";
            case AviExport:
                return "aviExport";
            case DeviceNetworkState:
                return "networkState";
            case deviceInput:
                return "inputStateChange";
            case deviceOutput:
                return "outputStateChange";
            case deviceNetworkLost:
                return "networkConnectionLost";
            case devicePlayback:
                return "playback";
            case RecordStatus:
                return "recordingStatus";
            case deviceMotionDetection:
                return "motionDetection";
            case DeviceConfigurationChanged:
                return "deviceConfigurationChanged";
            case AlarmDevicePartitionState:
                return "partitionState";
            case alarmDeviceAlarm:
                return "alarm";
            case alarmDeviceFault:
                return "fault";
            case alarmDeviceZoneBypassChanged:
                return "bypass";
            case alarmDeviceCommandOutput:
                return "CommandOutputTriggered";
            case StreamStatus:
                return "StreamStatus";
            case RecordConfiguration:
                return "recordConfiguration";
            case RecordBaseError:
                return "RecordBaseError";
            case deviceRecordAttachDirectory:
                return "AttachedToExistRecords";
            case deviceCameraStreamLost:
                return "LossOfStream";
            case devicecameraStreamLive:
                return "DownloadingStream";
            case CameraSabotage:
                return "Sabotage";

            // Every current constant has its own case, so this branch is reached only by a
            // constant added later, which then gets its Java name, for example "Panic" style
            // identifiers rather than a key.
            default:
                return t.toString();
        }
};
    // Log types in a fixed order; types not listed are appended at the end
    public static List<LogType> SortedList() {
        // A new list is built on each call, so a caller may reorder or trim it without affecting
        // other callers.
        List<LogType> types = new ArrayList<LogType>();
        types.add(LogType.aplicationOn);
        types.add(LogType.aplicationOff);
        types.add(LogType.LocalUser);
        types.add(LogType.LocalUserOut);
        types.add(LogType.LogingInError);
        types.add(LogType.RemoteUser);
        types.add(LogType.HardDrive);
        types.add(LogType.Panic);
        types.add(LogType.ConfigurationChanged);
        types.add(LogType.EventScenarioConfig);
        types.add(LogType.EventScenarioState);

        types.add(LogType.fileSavingError);
        types.add(LogType.ftpError);
        types.add(LogType.emailError);
        types.add(LogType.applicationNotEnoughDiskSpace);

        types.add(LogType.deviceMotionDetection);
        types.add(LogType.deviceInput);
        types.add(LogType.deviceOutput);
        types.add(LogType.DeviceNetworkState);
        types.add(LogType.deviceNetworkLost);
        types.add(LogType.StreamStatus);
        types.add(LogType.devicecameraStreamLive);
        types.add(LogType.deviceCameraStreamLost);
        types.add(LogType.devicePlayback);
        types.add(LogType.RecordStatus);
        types.add(LogType.AviExport);
        types.add(LogType.AviExportBroken);
        types.add(LogType.DeviceConfigurationChanged);
        types.add(LogType.RecordConfiguration);
        types.add(LogType.RecordBaseError);
        types.add(LogType.deviceRecordAttachDirectory);

        // The order is not grouped by Category: serverStatus, serverConfiguration and firewall map
        // to ApplicationLogs but come after the device types.
        types.add(LogType.serverStatus);
        types.add(LogType.serverConfiguration);
        types.add(LogType.firewall);


        types.add(LogType.AlarmDevicePartitionState);
        types.add(LogType.alarmDeviceAlarm);
        types.add(LogType.alarmDeviceFault);
        types.add(LogType.alarmDeviceZoneBypassChanged);
        types.add(LogType.alarmDeviceCommandOutput);

        types.add(LogType.Configuration_backup);
        types.add(LogType.CameraSabotage);
        // All current constants are already listed, so this loop adds nothing today. Later
        // constants would be appended in declaration order. contains is a linear scan, which costs
        // little at this list size.
        for (LogType t : LogType.values()) {
            if (!types.contains(t)) {
                types.add(t);
            }
        }
        return types;
    }


}

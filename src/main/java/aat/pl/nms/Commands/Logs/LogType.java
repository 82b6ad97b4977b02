/*
 * Enumerates log event types, each with an integer code. The codes are grouped by thousands, but a
 * type's category comes from LogTypeAdditional, not from its code range: AviExport (1011) sits
 * among the 1000s yet maps to DeviceLogs.
 */
package aat.pl.nms.Commands.Logs;

public enum LogType {
    aplicationOn(1001),
    aplicationOff(1002),
    LocalUser(1003),
    LocalUserOut(1004),
    HardDrive(1005),
    LogingInError(1008),
    AviExport(1011),
    AviExportBroken(1014),
    ConfigurationChanged(1015),
    serverStatus(1020),
    serverConfiguration(1021),
    RemoteUser(1022),
    firewall(1024),
    Panic(1025),
    fileSavingError(1026),
    ftpError(1027),
    emailError(1028),
    applicationNotEnoughDiskSpace(1029),

    RecordStatus(2002),
    deviceMotionDetection(2004),
    deviceInput(2005),
    deviceOutput(2006),
    DeviceNetworkState(2009),
    deviceNetworkLost(2011),
    DeviceConfigurationChanged(2012),
    devicePlayback(2017),
    StreamStatus(2018),
    RecordConfiguration(2019),
    RecordBaseError(2020),
    deviceRecordAttachDirectory(2021),
    deviceCameraStreamLost(2022),
    devicecameraStreamLive(2023),
    CameraSabotage(2024),

    //Alarm device
    AlarmDevicePartitionState(3000),
    alarmDeviceAlarm(3001),
    alarmDeviceFault(3002),
    alarmDeviceZoneBypassChanged(3003),
    alarmDeviceCommandOutput(3004),

    EventScenarioConfig(4000),
    EventScenarioState(4001),
    Configuration_backup(4002);
    private int val;

    LogType(int val) {
        this.val = val;
    }
    /**
     * Linear search over all constants. A code with no constant, such as 1006, returns null, and
     * so do codes from other enums.
     */
    static LogType fromValue(int val) {

        for (LogType type : LogType.values()) {
            if (type.val == val) {
                return type;
            }
        }
        return null;
    }
    public int getValue() {
        return val;
    }
}

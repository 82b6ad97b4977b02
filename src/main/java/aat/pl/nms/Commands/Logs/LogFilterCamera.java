/*
 * Names one device and object pair for LogFilter.DevID; the no-arg constructor leaves both ids at
 * zero.
 */
package aat.pl.nms.Commands.Logs;

public class LogFilterCamera {

    @Override
    public String toString() {
        // Returns fixed text and not the ids, so two instances print the same.
        return "devid and somethings else";
    }

    public int deviceID;
    public int objectId;

    public LogFilterCamera()
    {

    }

    public LogFilterCamera(int deviceID,int objectId)
    {
        this.deviceID=deviceID;
        this.objectId=objectId;
    }
}

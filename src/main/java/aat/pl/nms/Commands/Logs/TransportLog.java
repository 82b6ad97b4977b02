package aat.pl.nms.Commands.Logs;

public class TransportLog {
    public CurrentLog Log;
    public long ServerId;
    public String Ip="0.0.0.0";
}

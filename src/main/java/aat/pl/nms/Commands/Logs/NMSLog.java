/*
 * Flat record of one log row with upper-case public fields. Unlike CurrentLog, it keeps log type
 * and priority as raw integer ids and name strings rather than enum constants.
 */
package aat.pl.nms.Commands.Logs;

import java.util.Date;

public class NMSLog {
    public int ID;
    public int LOGTYPE_ID;
    public int CHANNEL;
    public int LOGTYPEID;
    public String LOGTYPENAME;
    public String PRIORITYNAME;
    public String CHANNELNAME;
    public int PRIORITY_ID;
    public String NOTE;
    public Date ADDED;
    public String LOGIN;
    public String IPADDRESS;
    public String SERVERADDRESS;
    public String DEVNAME;
    public int CONFIRM_ID;
    public String CONFIRMNOTE;
    public int CONFIRMUSERID;
    public Date CONFIRMDATE;
    public String CONFIRMEDBY;
}

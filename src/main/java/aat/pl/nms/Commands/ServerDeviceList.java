package aat.pl.nms.Commands;

/**
 * Answer to a DeviceList request: version numbers, server id, user, panic flag and one
 * ServerStreamInfo per stream.
 */
public class ServerDeviceList {

  public int NmsVersion;
  public int NmsSubVersion;
  public int RevisionNr;
  
  public int NMSid;
  public String UserName;
  public boolean IsPanic;
  public ServerStreamInfo[] StreamsInfo;// StreamInfo1, StreamInfo2, ..., StreamInfoN ]

  /**
   * Informuje czy istnieje wybrane urządzenie
   */
  public boolean IsExistPath(String path)
  {
    // A missing stream array means no device exists. Paths are compared with equals, and a null
    // path matches an entry whose Path is null.
    if (StreamsInfo == null) return false;

    for(ServerStreamInfo cSI : StreamsInfo){
      if(cSI.Path == null ? path == null : cSI.Path.equals(path)){
        return true;
      }
    }
    return false;
  }
}

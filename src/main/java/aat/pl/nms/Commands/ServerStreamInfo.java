package aat.pl.nms.Commands;

import aat.pl.nms.Common.FisheyeParameters;
import aat.pl.nms.Device.ECameraState;

/**
 * Describes one stream reported by the server: paths, ids, port, recording, enabled media, motion,
 * mode, state, record info, PTZ flag and optional fisheye setup.
 */
public class ServerStreamInfo {

	public String Path;
	public int NMSId;
	public boolean CameraSpeakerSupport;
	public String PathMain;
	public String PathDivision;
	public int ServerPort;
	public boolean IsRecording;
	public boolean VideoEnable;
	public boolean AudioEnable;
	public boolean OtherEnable;
	public boolean AllowUnauthorized;
	public boolean IsMotion;
	public CameraStreamMode StreamMode; 
	public boolean IsDisabled;
	public String Description;
	public int OwnerNMSId;
	public ECameraState State;
	public RecordInfo RecordInf;
	public boolean IsPtzOn;
	
	public FisheyeParameters FisheyeParams;

  @Override public String toString() {
    // When PathMain and PathDivision differ (null versus non-null counts as different), both are
    // shown as "main (division)", e.g. "cam1 (cam1d)"; when they are equal, including both null,
    // Path is shown instead.
    if(PathMain == null ? PathDivision != null : !PathMain.equals(PathDivision))
    {
      return String.format("%s (%s)", PathMain, PathDivision);
    }else
    {
      return String.format("%s", Path);
    }
  }

  /**
   * A stream counts as fisheye exactly when FisheyeParams is present.
   */
  public boolean IsFisheye() {
    return FisheyeParams != null;
  }
}

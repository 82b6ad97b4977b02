/*
 * Carries one media frame with its stream identity, timestamp and alarm, panic and motion flags,
 * and classifies it by FrameType. isFullFrame picks out key frames, while isVideo and
 * getCodecVideo go through GetVideoCodecType. JsonIgnore keeps these derived values out of JSON.
 * FrameType must be set before any of these calls or toString, since switching on or formatting a
 * null value throws NullPointerException.
 */
package aat.pl.nms.Commands;

import aat.pl.nms.Common.FrameType;
import aat.pl.nms.Common.StreamType;
import aat.pl.nms.Common.VideoCodecType;
import aat.pl.nms.Tools;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

public class DataPackage {

  public byte[] Data;
  public long PTS;
  public FrameType FrameType;
  public StreamType StreamType;
  public int StreamID;
  public String StreamPath;
  public Date TimeStamp;
  public boolean InAlarm;
  public boolean InPanic;
  public boolean InMotion;
  
  /**
   * MJPEG frames and the I-frame type of each codec count as full; P, B and every other type give
   * false.
   */
  @JsonIgnore
  public boolean isFullFrame(){

    switch (FrameType){
      case vMJPEG: //Jeśli jest obrazem to zawsze jest pełnym obrazem - iFrame
      case vH264_I:
      case vMPEG4_I:
      case vMPEG2_I:
      case vH263_I:
      case vH265_I:
        return true;
        default:
          return false;
    }
  }

  @JsonIgnore
  public boolean isVideo(){

    return getCodecVideo() != VideoCodecType.None;
  }

  @JsonIgnore
  public VideoCodecType getCodecVideo(){

    return GetVideoCodecType(FrameType);
  }

  public static VideoCodecType GetVideoCodecType(FrameType frameType) {

    switch (frameType) {

      case vMJPEG:
        return VideoCodecType.MJPEG;

      case vMPEG4_I:
      case vMPEG4_P:
      case vMPEG4_B:
        return VideoCodecType.MPEG4;

      case vMPEG2_I:
      case vMPEG2_P:
      case vMPEG2_B:
        return VideoCodecType.MPEG2;

      // H.263 frames are reported as MPEG4, not as a codec of their own.
      case vH263_I:
      case vH263_P:
        return VideoCodecType.MPEG4;

      case vH264_I:
      case vH264_P:
      case vH264_B:
        return VideoCodecType.H264;

      case vH265_I:
      case vH265_P:
      case vH265_B:
        return VideoCodecType.HEVC;

        // Unlisted frame types map to None, so isVideo returns false for them.
        default:
          return VideoCodecType.None;
    }
  }

  /**
   * A null Data array is shown as length 0.
   */
  @Override public String toString() {
    return String.format("%s %s data=%d time: %s",
      StreamPath, FrameType.toString(), this.Data != null ? this.Data.length : 0, Tools.DateTimeToStringMiliseconds(this.TimeStamp));
  }
}

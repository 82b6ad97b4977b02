package aat.pl.nms.Commands;

import java.util.Date;

/**
 * Recording status of a stream: local and remote flags, recorded span and space size.
 */
public class RecordInfo {

  public boolean IsRecord;
  public boolean IsRemoteRecord;
  public Date RecordFrom;
  public Date RecordTo;
  public long RecordSpaceSize;
}

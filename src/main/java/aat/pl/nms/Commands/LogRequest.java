package aat.pl.nms.Commands;

import aat.pl.nms.Commands.Logs.LogCategory;
import aat.pl.nms.Commands.Logs.LogFilter;

/**
 * Log query: filter, a window of CountRecord records from StartRecord, sorting, search word and
 * category; SearchedWord starts empty, not null.
 */
public class LogRequest {
  public LogFilter Filter;
  public int StartRecord;
  public int CountRecord;
  public boolean OrderBy;
  public int OrderColumnIndex;
  public String OrderColumnName;
  public boolean AscOrder;
  public String SearchedWord = "";
  public LogCategory logCategory;
}

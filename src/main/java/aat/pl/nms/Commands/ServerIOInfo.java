package aat.pl.nms.Commands;

import aat.pl.nms.Common.DIOType;

/**
 * One server input or output: ids, owner, type, description, path and current value.
 */
public class ServerIOInfo {
	
	public int NMSId;
	public int Id;
	public int OwnerNMSId;
	public DIOType Type;
	public String Description;
	public String Path;
	public boolean Value;
}

/*
 * A Buffer of DataPackage whose removal hook only passes displaced items to the base hook.
 */
package aat.pl.nms.Common;

import aat.pl.nms.Commands.DataPackage;

public class DataBuffer extends Buffer<DataPackage>
{
	 @Override
	 protected void OnRemoveItem(DataPackage item)
	 {
		 super.OnRemoveItem(item);
	 }
}

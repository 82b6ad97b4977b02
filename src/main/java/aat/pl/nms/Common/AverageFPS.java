/*
 * Counts NewFrame calls and, once more than 1000 ms have passed since the window began, feeds
 * count*1000/elapsed to the inherited average, so 30 frames in 1200 ms give 25.
 */
package aat.pl.nms.Common;

public class AverageFPS extends Average
{
	int counter = 0;
	long timeNow;
	long timeStart;
	
	
	public void NewFrame()
	{
		timeNow = System.currentTimeMillis();
		if(timeStart == 0)
			timeStart = timeNow;
		counter++;
		long tDiff = timeNow-timeStart;
		if(tDiff > 1000)
		{
			double result = counter * 1000.0 / tDiff;
			timeStart = timeNow;
			counter = 0;
			AddValue(result);
		}
	}
}

/*
 * A locked FIFO queue of packages that also estimates how many milliseconds of media it holds.
 * AddFrame appends and updates the frame-rate average and the newest item, NextFrame and
 * getCurrentFrame take or peek the head, and getTimeLength turns the queue length into time.
 */
package aat.pl.nms.Common;

import aat.pl.nms.Commands.DataPackage;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FrameBuffer
{
	Queue<DataPackage> buffer = new LinkedList<DataPackage>();
	Lock sync = new ReentrantLock();
	AverageFPS fps = new AverageFPS();
	
	DataPackage lastItem;

	public FrameBuffer()
	{
	}
	
	public int AddFrame(DataPackage dp) 
	{
		return AddFrame(dp,true);	
	}
	
	public int AddFrame(DataPackage dp, Boolean jump) 
	{
		sync.lock();
		buffer.add(dp);
		lastItem = dp;
		// Each add counts toward the frame-rate average, so the rate reflects arrival, not
		// playback.
		fps.NewFrame();
		sync.unlock();
		return buffer.size();
	}

	public DataPackage NextFrame()
	{
		DataPackage result = null;
		sync.lock();
		if(buffer.size()>0)
			result = buffer.poll();
		sync.unlock();
		return result;
	}
	
	public Boolean getDataAvailable()
	{
		Boolean result = false;
		sync.lock();
		if(buffer.size()>0)
			result = true;
		sync.unlock();
		return result;
	}
	
	public DataPackage getCurrentFrame()
	{
		DataPackage data = null;
		sync.lock();
		if(buffer.size()>0)
			data = buffer.peek();
		sync.unlock();
		return data;
	}
	
	public Date getCurrentTime()
	{
		DataPackage item = getCurrentFrame();
		if(item!=null)
			return item.TimeStamp;
		return null;
	}
	
	public long getTimeLength()
	{
		long result = 0;
		sync.lock();
		// With a measured rate the length is frames times frame interval, so 50 frames at 25 fps
		// give 2000 ms.
		if(fps.getResult()>0)
		{
			double oneFrameLen = 1000.0 / fps.getResult();
			result = (long) (buffer.size() * oneFrameLen);
		}
		else 
			if(buffer.size() > 1)
			{
				// Without a rate it falls back to the span between the head and newest timestamps,
				// taken as an absolute difference; a single frame gives 0.
				DataPackage first = buffer.peek(); 
				if(first != null && lastItem!=null)
				{
					if(lastItem.TimeStamp.getTime()>first.TimeStamp.getTime())
						result = lastItem.TimeStamp.getTime() - first.TimeStamp.getTime();
					else
						result = first.TimeStamp.getTime() - lastItem.TimeStamp.getTime();
				}
			}
		
		sync.unlock();
		return result;
	}
	
	public int getCount()
	{
		return buffer.size();
	}
	
	public void Clear()
	{
		sync.lock();
		buffer.clear();
		// The frame-rate average is kept, so time length after Clear is still computed with the
		// old rate.
		lastItem = null;
		sync.unlock();
	}
	 
	@Override
	public String toString()
	{
		return String.format("Count: %d, TimeLenght: %dms",getCount(), getTimeLength());
	}
}

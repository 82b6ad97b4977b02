/*
 * Holds the most recent frames in a fixed ring, addressed by a frame counter that only grows, with
 * slot = counter % size. Writers call AddFrame, or pair AddFrameNoIncrement with
 * IncrementLastAddFrame; each reader keeps its own counter in a one-element array that GetFrame
 * reads and advances, so several readers can follow one writer. Subclasses override OnRemoveItem
 * to handle frames pushed out of their slot, and IsFreeProcent reports how much of the ring the
 * last recorded read has not yet consumed.
 */
package aat.pl.nms.Common;

import android.util.Log;

import java.lang.reflect.Array;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Buffer<T>
{
	private int bufferSize = 160;
	protected T[] buffer;
	private int lastAddFrame = 0;
	private int lastGetFrame = 0;
	Lock lock = new ReentrantLock();
	private Class<T> tClass;
	
    public Buffer(int bufferSize)
    {
    	this.bufferSize = bufferSize;
    	buffer = (T[]) new Object[bufferSize];
    }
    public Buffer()
    {
    	this(50);
    }
    
	public void AddFrame(T data)
	{
		lock.lock();
		try
		{
			AddFrameNoIncrement(data);

			lastAddFrame++;
		}
		catch(Exception ex){ex.printStackTrace();}
		lock.unlock();
	}
	
	/**
	 * Writes into the slot for the current counter without advancing it; the hook sees the
	 * displaced item first.
	 */
	public void AddFrameNoIncrement(T data) 
	{
		int bufferIndex = lastAddFrame % bufferSize;
	
		T oldItem = buffer[bufferIndex];
		if(oldItem != null)
			OnRemoveItem(oldItem);
		buffer[bufferIndex] = data;
	}
	
	
	protected void OnRemoveItem(T item)
	{
		
	}
	
	public T GetFrame(int index[])
	{
		// Cursors that are negative or more than a full ring behind the writer are reset to the
		// newest counter and get null: with size 50 and 120 frames added, cursor 60 is too old.
		if(index[0] < 0 || index[0] + bufferSize < lastAddFrame) {
			Log.d("DataBuffer","Index " + index[0] + " is out of range. Reset to "+lastAddFrame);
			index[0] = lastAddFrame;
			return null;
		}

		// A cursor at or ahead of the writer has nothing to read yet and gets null; it is reset
		// only when more than a ring ahead.
		if(lastAddFrame <= index[0])
		{
			if(index[0] > (lastAddFrame + bufferSize)){
				Log.d("DataBuffer","No data at "+index[0]+". Reset to "+lastAddFrame);
				index[0] = lastAddFrame;
			}
			return null;
		}	
			
		// A cursor of zero starts at the newest frame.
		if(index[0]==0)
		{
			index[0] = lastAddFrame - 1;
		}
		
		// With 120 frames in a 50-slot ring, cursor 100 reads slot 0 and moves to 101, while
		// cursor 0 reads frame 119 from slot 19 and moves to 120.
		setLastGetFrame(index[0]);
		
		int currentFramePosition = index[0] % bufferSize;
	
		T frame = buffer[currentFramePosition];
		if(frame == null){
			Log.d("DataBuffer","Data empty at "+index[0]+". Reset to "+lastAddFrame);
			index[0] = lastAddFrame;
			return null;
		}

		index[0] = index[0] + 1;
		if(currentFramePosition >= 0 && currentFramePosition <= buffer.length-1)
			return frame;

		return null;
	}
	
	public T GetLastFrame() 
	{
		if(lastAddFrame == 0)
			return null;
		// Records lastAddFrame itself rather than the frame read, so a following IsFreeProcent()
		// reports 100.
		int currentFramePosition = (lastAddFrame - 1) % bufferSize;
		setLastGetFrame(lastAddFrame);
		return buffer[currentFramePosition];
	}
	
	public void Clear()
	{
		// Slots are emptied without calling OnRemoveItem, and the last read position is kept.
		lock.lock();
		try {
			lastAddFrame = 0;
			for(int i=0; i<buffer.length; i++)
			{
				buffer[i] = null;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		lock.unlock();
	}
	
	public double IsFreeProcent()
	{
		return IsFreeProcent(getLastGetFrame());
	}

	/**
	 * Percent of the ring not yet read past position: size 50, 120 added and position 100 give 100
	 * - 20*100/50 = 60; a reader ahead gives 100, one lagging more than a ring gives 0.
	 */
	public double IsFreeProcent(int position)
	{
		int offset = lastAddFrame - position;
		if(offset<0)
			return 100;
		
		if(offset > bufferSize)
			return 0;

		return 100.0-(offset * 100.0/bufferSize);
	}

	@SuppressWarnings("unchecked")
	public boolean Resize(int newSize)
	{
		try 
		{
			lock.lock();
			
			// Resizing discards every stored frame while the counter keeps counting; only an
			// unchanged size returns false.
			if(bufferSize == newSize)
			{
				return false;
			}
			// Like the constructor's, the new array is really Object[].
			buffer = (T[]) new Object[newSize];
			bufferSize = newSize;
		} 
		catch (NegativeArraySizeException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			lock.unlock();
		}
		return true;
	}

	private void setLastGetFrame(int lastGetFrame)
	{
		this.lastGetFrame = lastGetFrame;
	}

	public void IncrementLastAddFrame() 
	{
		lastAddFrame++;
	}

	public int getLastGetFrame() {
		return lastGetFrame;
	}

}

/*
 * Paces playback by holding video frames until about delay ms are buffered and then steering a
 * playback speed factor. AddFrame acts only on video packages: it queues them, marks the buffer
 * ready once full, drops old frames when far too full, and times how long the buffer has stayed
 * over or under the target to choose 1.5, 1.1, 1.0 or 0.95. NextFrame serves queued audio or event
 * frames stamped later than the head video frame before video, and, when decoder buffering is
 * enabled in settings, replaces each video PTS with a clock that advances by one frame interval
 * divided by the speed.
 */
package aat.pl.nms.Common;

import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.Root;
import aat.pl.nms.Tools;

public class DecoderBuffer
{
	FrameBuffer VideoBuffer = new FrameBuffer();
	FrameBuffer AudioBuffer = new FrameBuffer();
	FrameBuffer EventBuffer = new FrameBuffer();
	
	/**
	 * Target buffered video length in milliseconds; zero or less makes playback ready at once.
	 */
	int delay = 500;
	double streamSpeed = 1.0;
	long streamTime = 0;
	
	long timestampSpeedUp = 0;
	long timestampSlowDown = 0;
	long timestampReset = 0;
	Boolean isReady = false;

	public DecoderBuffer(int delayMs)
	{
		setDelay(delayMs);
	}
	
	public DecoderBuffer()
	{
		setDelay(500);
	}
	
	public void setDelay(int d) {
		if(delay == d)
			return;
		delay = d;
		isReady = false;
		// If the new target leaves over 100 ms of excess, playback jumps straight to 1.5 with both
		// timers cleared.
		if(getTimeOverload()>100){
			timestampSlowDown = 0;
			timestampSpeedUp = 0;
			setStreamSpeed(1.5);
		}
	}
	
	/**
	 * Buffered video length as a fraction of the target, clamped to 0..1; 250 ms buffered against
	 * a 500 ms target gives 0.5.
	 */
	public double Load()
	{
		double result = 1;
		
		if(delay>0)
			result = (double)VideoBuffer.getTimeLength()/(double)delay;
		
		if(result < 0 )
			result = 0;
		else if(result > 1)
			return 1;
		return result;
	}
	
	public int getTimeOverload()
	{
		return getTimeLoad() - getDelay();
	}
	
	public int getTimeLoad()
	{
		int load = (int) VideoBuffer.getTimeLength();
		if(load <0) return 0;
		return load;
	}
	
	public double getMaxTimeLoad()
	{
		return getDelay() + 2000;
	}
	
	/**
	 * True when the excess exceeds delay + 2000; with a 500 ms target that means more than 3000 ms
	 * buffered.
	 */
	public Boolean IsOverload()
	{
		if(getTimeOverload() > getMaxTimeLoad())
			return true;
		
		return false;
	}
	
	public Boolean getIsReady() {
		if(delay>0)
			return isReady;
		return true;
	};
	
	public void AddFrame(DataPackage dp)
	{
		if(dp.isVideo())
		{
			VideoBuffer.AddFrame(dp,false);
			if(IsOverload()){
				FlushOverloadBuffer(VideoBuffer);
				FlushOverloadBuffer(AudioBuffer);
				FlushOverloadBuffer(EventBuffer);
			}
			else
			{
				// Ready is latched here and cleared again only by setDelay, Clear or a long
				// underrun below.
				if(Load() == 1 || getDelay()<=0 ) {
					isReady = true;
				}
			}

			if(getIsReady())
			{
				long overload = getTimeOverload();
				long timestampCurrent = System.currentTimeMillis();
				// The first frame over or under target starts the matching timer and clears the
				// other, so each timer measures an unbroken run.
				if(overload>0)
				{
					if(timestampSpeedUp == 0)
						timestampSpeedUp = timestampCurrent;
					
					timestampSlowDown = 0;
				}
				else if(overload < 0){
					if(timestampSlowDown == 0) {
						timestampSlowDown = timestampCurrent;
						setStreamSpeed(1.0); 
					}
					timestampSpeedUp = 0; 
				}
				else
				{
					timestampSlowDown = 0;
					timestampSpeedUp = 0;
					setStreamSpeed(1.0); 
				}

				
				if(timestampSpeedUp != 0) 
				{
					// After 5000 ms over target, or while Tools.IsTimeout reports the 2000 ms span
					// from timestampReset as not yet passed, speed is 1.5; after 2000 ms over
					// target it is raised to at least 1.1.
					if(Tools.IsTimeout(5000, timestampSpeedUp, timestampCurrent) ||
							(Tools.IsTimeout(2000, timestampReset, timestampCurrent) == false)){
						setStreamSpeed(1.5);
					}
					else if(Tools.IsTimeout(2000, timestampSpeedUp, timestampCurrent) && getStreamSpeed()<1.1){
						setStreamSpeed(1.1);
					}
				}
				else if(timestampSlowDown != 0)
				{
					// Under target for 6000 ms with less than 80% of the target buffered returns
					// to the not-ready state; after 3000 ms under target speed drops to 0.95.
					if(Load()<0.8 && Tools.IsTimeout(6000, timestampSlowDown, timestampCurrent) ){
						isReady = false;
					}else if(Tools.IsTimeout(3000, timestampSlowDown, timestampCurrent)){
						setStreamSpeed(0.95); 
					}
				}
			}
		}
	}
	
	int FlushOverloadBuffer(FrameBuffer buffer)
	{
		int count = 0;
		// Drops the oldest frames until the buffer holds no more than delay + 2000 ms, and returns
		// how many were removed.
		if(buffer.getTimeLength() > getMaxTimeLoad()){
			while(buffer.getTimeLength() > getMaxTimeLoad()){
				if(buffer.NextFrame()!=null){
					count++;
				}
				else
					break;
			}
		}
		return count;
	}

	public DataPackage NextFrame()
	{
		if(AudioBuffer.getDataAvailable() && AudioBuffer.getCurrentTime().getTime()> VideoBuffer.getCurrentTime().getTime())
		{
			return AudioBuffer.NextFrame();
		}
		if(EventBuffer.getDataAvailable() && EventBuffer.getCurrentTime().getTime()> VideoBuffer.getCurrentTime().getTime())
        {
            return EventBuffer.NextFrame();
        }
		
		DataPackage dp = VideoBuffer.NextFrame();
		if(dp!=null)
		{
			if(Root.Settings.VideoDecoderBuffering)
			{
				// Falls back to 25 fps before a rate is measured; at 25 fps each frame adds 40000
				// µs at speed 1.0 and 26666 µs at 1.5.
				double fps = VideoBuffer.fps.getResult();
				if(fps<1)fps = 25;
				// Microseconds, so one frame's step is not lost to the long.
				streamTime += (long) (1000000.0 / (fps*getStreamSpeed()));
				dp.PTS = streamTime; 
			}
			return dp;
		}
		
		return null;
	}
	
	/**
	 * Stream speed is not reset here, so playback resumes at the last chosen factor.
	 */
	public void Clear()
	{
		isReady = false;
		VideoBuffer.Clear();
		AudioBuffer.Clear(); 
		EventBuffer.Clear();
		timestampSlowDown = 0;
		timestampSpeedUp = 0;
		streamTime = 0;
		timestampReset = 0;
	} 

	public int getDelay() {
		return delay;
	}

	public double getStreamSpeed() {
		return streamSpeed;
	}

	public void setStreamSpeed(double ss) {
		if(streamSpeed == ss) return;
		streamSpeed = ss;
	}
	
}

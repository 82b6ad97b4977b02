package aat.pl.nms.Commands;

import aat.pl.nms.Common.AspectRatio;
import aat.pl.nms.Common.AudioCodecType;
import aat.pl.nms.Common.VideoCodecType;

/**
 * Answer to StreamDescribe: video codec, aspect ratio, width and height, plus audio sampling,
 * channel count, sample bits and codec of one stream.
 */
public class StreamDescribe {
	public String Path;
	public VideoCodecType VideoCodec;
	public AspectRatio VideoAspectRatio;
	public int VideoWidth;
	public int VideoHeight;
	public int AudioSampling;
	public int AudioChannels;
	public int AudioBits;
	public AudioCodecType AudioCodec;
}

/*
 * Maps stream codec kinds to fixed numeric codes, video kinds low and audio kinds from 0x7F, with
 * lookups by code and from FrameType.
 */
package aat.pl.nms.Common;

public enum Codec
{
	NONE(0x00),
	H263_1996(0x01),
	H263_1998(0x02),
	MPEG4(0x03),
	H264(0x04),
	MJPEG(0x05),
	
	G711A(0x7F),
	G711U(0x80),
	AMRNB(0x81),
	PCM(0x82),
	ADPCM(0x83),
	G726(0x84),
	AAC(0x85),
	MP3(0x86),
	MP2(0x87),
	
	ONVIF_METADATA(0xC4),
    NMS_DATA(0xC5);
	
	private int val;
	
	Codec(int v){val = v;}
	
	/**
	 * Linear search over the constants; an unknown code gives null.
	 */
	static Codec fromValue(int value) {
	   Codec[] codes = Codec.values();
	   for (Codec code : codes) {
	      if (code.getValue() == value) {
	         return code;
	      }
	   }
	   return null;
	}
	
	/**
	 * Folds frame types into their codec family, so the three vH264 kinds all give H264; types not
	 * listed give NONE, and a null type throws NullPointerException from the switch.
	 */
	public static Codec ConvertToCodec(FrameType type)
	{
		Codec cType = NONE;
		switch(type) {
			
		case aG711_ALaw:
			cType = G711A;
			break;
		case aG711_ULaw:
			cType = G711U;
			break;
		case aG726_ADPCM:
			cType = G726;
			break;
		case aIMA_ADPCM:
			cType = ADPCM;
			break;
		case aPCM:
			cType = PCM;
			break;
		case vH264_B:
			cType = H264;
			break;
		case vH264_I:
			cType = H264;
			break;
		case vH264_P:
			cType = H264;
			break;
		case vMJPEG:
			cType = MJPEG;
			break;
		case vMPEG4_B:
			cType = MPEG4;
			break;
		case vMPEG4_I:
			cType = MPEG4;
			break;
		case vMPEG4_P:
			cType = MPEG4;
			break;
		default:
			break;
		}
		return cType;
	}
	
	public int getValue() 
	{
		return val; 
	}
}

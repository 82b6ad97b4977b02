/*
 * Reads bit fields, most significant bit first, from a byte array, with a cursor counted in bits
 * from the array start. Read is the core: each wider reader calls it and then reorders bytes, and
 * the cursor advances by the bits consumed, so successive calls read consecutive fields. The
 * static helpers search for a byte pattern and write big-endian integers without using any cursor.
 */
package aat.pl.nms.Common;

public class BitStream
{
	private int position;
	private byte[] buffer;
	/**
	 * Entry n keeps the low n bits of a byte, so BIT_MASK[3] is 0b111.
	 */
	private static byte[] BIT_MASK = {
	    0b00000000,
	    0b00000001,
	    0b00000011,
	    0b00000111,
	    0b00001111,
	    0b00011111,
	    0b00111111,
	    0b01111111,
	    (byte) 0xFF,
	};

	/**
	 * Entry n keeps the bits from bit n, counted from the top, to the end of a byte.
	 */
	private static byte[] BIT_MASK_START = {
	    (byte) 0xFF,
	    0b01111111,
	    0b00111111,
	    0b00011111,
	    0b00001111,
	    0b00000111,
	    0b00000011,
	    0b00000001,
	  };
	
	/**
	 * Entry n keeps the top n+1 bits of a byte.
	 */
	private static byte[] BIT_MASK_END = {
	    (byte) 0b10000000,
	    (byte) 0b11000000,
	    (byte) 0b11100000,
	    (byte) 0b11110000,
	    (byte) 0b11111000,
	    (byte) 0b11111100,
	    (byte) 0b11111110,
	    (byte) 0b11111111,
	  };

	
	public BitStream(byte[] buffer, int bitPosition)
	{
		this.position = bitPosition;
		this.buffer = buffer;
	}
	
	public boolean SetPosition(int position)
	{
		 // Positions up to and including the bit just past the last byte are accepted.
		 if(position > buffer.length*8)
	      return false;
		this.position = position;
	    return true;
	}
	
	public boolean Read(int length, int[] data)
	{
		int startPosition = position;
		int firstBit = position%8;
		  
		// The read fails and yields 0 when the current byte index plus the whole bytes in length
		// reaches the array length; the cursor then stays put.
		if(getIndexCurrentByte() + (length/8) >= buffer.length) 
		{
		  data[0] = 0x00; // no more data in buffer
		  return false;  
		}
		
		
		int value = 0x00;
		for(int i=length;i>0;)
		{
		  int offset = 8-(position%8); // offset is used to set values correctly in byte
		  byte dataByte = buffer[getIndexCurrentByte()];
		  
		  // Each pass takes the rest of the current byte or fewer bits: at bit position 3, a 4-bit
		  // read sees offset 5, shifts the byte right by 1, keeps 4 bits with mask 0x0F and moves
		  // the cursor to 7.
		  if(offset > i) 
		  {
		    // current data byte can provide more data than we need
		    dataByte = (byte) (dataByte >> (offset-i));
		    offset=i;// dont go past the end
		  }
		  
		  // Masking strips the sign bits that the shift of a signed byte spreads, before the bits
		  // are appended to value.
		  dataByte = (byte) (dataByte & BIT_MASK[offset]);
		  // ok, lets put the bits into the result
		  value = (value << offset) | (dataByte & 0xFF);
		  i-=offset;
		  position += offset;
		}
		data[0] = value;
		// Reports true only when exactly length bits were consumed.
		return ((position - startPosition) == length);
	}
	
	public int ReadValue(int bitCount)
	{
		int[] value = {0};
		Read(bitCount, value);
		return value[0];
	}
	
	public byte ReadByte8()
	{
		int[] value = {0};
		Read(8,value);
		return (byte)value[0];
	}
	
	public short ReadShort16()
	{
		int[] value = {0};
		Read(16,value);

		// Swaps the two bytes of the big-endian value, so stream bytes 0x12 0x34 give 0x3412.
		int raw = value[0];
	    byte a = (byte) (raw & 0xFF);
	    value[0] = raw >> 8;
	    byte b = (byte)(value[0] & 0xFF);
	    value[0] = raw >> 16;
	    return (short) ((a & 0xFF) << 8 | (b & 0xFF));
		
	}
	
	public int ReadInt32()
	{
		int[] value = {0};
		Read(32,value);

		// Reverses all four bytes, so stream bytes 0x11 0x22 0x33 0x44 give 0x44332211.
		int raw = value[0];
	    byte a = (byte) (raw & 0xFF);
	    value[0] = raw >> 8;
	    byte b = (byte)(value[0] & 0xFF);
	    value[0] = raw >> 16;
	    byte c = (byte)(value[0] & 0xFF);
	    value[0] = raw >> 24;
	    byte d = (byte)(value[0] & 0xFF);	    
	    value[0] = raw >> 32;
	    return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (c & 0xFF) << 8 | (d & 0xFF);
		
	}
	
	
	public int getIndexCurrentByte()
	{
		return position/8;
	}
	
	public int getIndexBitInByte()
	{
		return position%8;
	}
	
	
	/**
	 * Returns the first index from start where search matches in source, or -1; candidate starts
	 * run below start+length-search.length, and an empty pattern yields -1.
	 */
	static public int FindBytes(byte[] source, int start, int length, byte[] search)
	{
		boolean equal=false;
		int endIndex = start + length - search.length;
		
		while(equal == false && start<endIndex)
		{
			for(int i=0;i < search.length; i++)
			{
				if(source[start+i] == search[i]){
					equal = true;
				}
				else
				{
					equal = false;
					break;
				}
			}
			
			if(equal == true)
				return start;
			start++;
		}
		return -1;
	}
	
	/**
	 * Writes the low size bytes of value big-endian at opos and returns the index after them:
	 * value 0x1234 with size 2 writes 0x12 then 0x34.
	 */
	public static int WriteValue(byte[] buffer, int opos, int value, int size)
	{
		while(size>0)
		{
			// Most significant byte first.
			buffer[opos] = (byte)(value >> (8*((size--)-1)));
			opos += 1;
		}
		
		return opos;
	}
	
	public int getBitPosition()
	{
		return position;
	}

	public void setBitPosition(int position)
	{
		this.position = position;
	}

}

/*
 * Converts between Java numbers and raw byte arrays. Most methods are little-endian, with index 0
 * holding the lowest byte, but the ForDB methods, toLong, toByteArray and doubleToByte are
 * big-endian. Signed fields of 4 to 12 bits are sign-extended by copying their top bit into the
 * Java sign bit and adding back the offset that this copy introduces. All methods are static and
 * keep no state, and wrappers reuse helpers such as U8toByte and bytesTolong.
 */
package de.dalsavik.jtrak.util;

public class ByteUtils {
	
	/**
	 * Writes each short as two little-endian bytes, so {0x1234} gives {0x34,0x12}; the cast to
	 * byte keeps only the low eight bits of each shift.
	 */
	public static byte [] S16toBytes (short [] s16shorts)
		{
		byte [] res = new byte [s16shorts.length*2];
		for (int i=0;i<s16shorts.length;i++)
			{
		res[2*i+1] = (byte)(s16shorts[i] >>> 8);
		res[2*i]   = (byte)(s16shorts[i] & 0xFF);   
		}
	return res;
	}
	
	/**
	 * Uses the same layout as S16toBytes for ints in 0..65535; bits above the lowest 16 are
	 * dropped.
	 */
	public static byte [] U16toBytes (int [] u16ints)
		{
		byte [] res = new byte [u16ints.length*2];
		for (int i=0;i<u16ints.length;i++)
			{
		res[2*i+1] = (byte)(u16ints[i] >>> 8);
		res[2*i]   = (byte)(u16ints[i] & 0xFF);   
		}
	return res;
	}
	
	/**
	 * Writes four little-endian bytes per value, so 0x11223344 gives {0x44,0x33,0x22,0x11}.
	 */
	public static byte [] U32toByte (long [] u32ints)
		{
		byte [] res = new byte [u32ints.length*4];
		for (int i=0;i<u32ints.length;i++)
			{
		res[4*i+3] = (byte)(u32ints[i] >>> 24);
		res[4*i+2] = (byte)((u32ints[i] >>> 16) & 0xFF);
		res[4*i+1] = (byte)((u32ints[i] >>>  8) & 0xFF);
		res[4*i]   = (byte)(u32ints[i] & 0xFF);   
		}
	return res;
	}

	/**
	 * Little-endian, four bytes; bits above the lowest 32 are dropped.
	 */
	public static byte [] U32toByte (long u32)
		{
		return U32toByte(new long[] {u32});
		}

	/**
	 * Keeps the low byte of each little-endian U16: {0x15,0x00,0x20,0x00} gives {0x15,0x20}.
	 */
	public static byte [] bytesU16toU8 (byte [] bytes)
		{
		byte [] res = new byte [bytes.length/2];
		for (int i=0;i<res.length;i++)
			{
			res[i] = bytes[2*i];
			}
		return res;
		}

	/**
	 * Keeps the low two bytes of each little-endian U32.
	 */
	public static byte [] bytesU32toU16 (byte [] bytes)
		{
		byte [] res = new byte [(bytes.length/4)*2];
		for (int i=0;i<bytes.length/4;i++)
			{
			res[2*i]   = bytes[4*i];
			res[2*i+1] = bytes[4*i+1];
			}
		return res;
		}

	/**
	 * Reads bytes[0..7] little-endian.
	 */
	public static long ByteToU64 (byte [] bytes)
		{
		return bytesTolong(bytes);
		}

	/**
	 * Big-endian: 0x01020304 becomes {1,2,3,4}.
	 */
	public static byte [] intToByteArray (int value)
		{
		return intsToBytesForDB(new int[] {value});
		}

	/**
	 * Assembles bytes[0..3] little-endian into an unsigned value. Masking each byte with 0xFF
	 * stops sign extension, so four 0xFF bytes give 4294967295 rather than -1.
	 */
	public static long ByteToU32 (byte [] bytes)
		{
		long z1 = bytes[3];
		z1&=0xFF;
		long z2 = bytes[2];
		z2&=0xFF;
		long z3 = bytes[1];
		z3&=0xFF;
		long z4 = bytes[0];
		z4&=0xFF;
		
		long res = z1;
		res <<= 8;
		res |= z2;
		res <<= 8;
		res |= z3;
		res <<= 8;
		res |= z4;
		return res;
		}
	
    /**
     * Uses the same order as ByteToU32 but builds an int, so the top bit of bytes[3] becomes the
     * sign; four 0xFF bytes give -1.
     */
    public static int ByteToInt (byte [] bytes)
	    {
	    int z1 = bytes[3];
		z1&=0xFF;
		int z2 = bytes[2];
		z2&=0xFF;
		int z3 = bytes[1];
		z3&=0xFF;
		int z4 = bytes[0];
		z4&=0xFF;
				
	    int res = z1;
	    res <<= 8;
	    res |= z2;
	    res <<= 8;
	    res |= z3;
	    res <<= 8;
	    res |= z4;
	    return res;
	    }
		
	/**
	 * Reads bytes[0..1] as unsigned little-endian: {0x34,0x12} gives 0x1234, and {0xFF,0xFF} gives
	 * 65535.
	 */
	public static int ByteToU16 (byte[] bytes)
		{
		int z1 = bytes[1];
		z1&=0xFF;
		int z2 = bytes[0];
		z2&=0xFF;
		
		int res = z1;
		res <<= 8;
		res |= z2;
		return res;
		}
	
	/**
	 * Signed counterpart of ByteToU16: the compound shift narrows to short, so {0xFF,0xFF} becomes
	 * 0xFF00 = -256, then -1 after the OR.
	 */
	public static short ByteToS16 (byte[] bytes)
		{
		short z1 = (short)bytes[1];
		z1&=0xFF;
		short z2 = (short)bytes[0];
		z2&=0xFF;
		
		short res = z1;
		res <<= 8;
		res |= z2;
		return res;
		}
	
	/**
	 * Returns a value in 0..255, so (byte)-1 gives 255.
	 */
	public static short ByteToU8 (byte pv_byte)
		{
		 short res = (short)pv_byte;
         res&=0xFF; // remove sign bit (MSB) and this way make the byte unsigned
         return res;
	
		}
	
	/**
	 * Keeps only the low eight bits, so 200 becomes -56 and 256 becomes 0.
	 */
	public static byte U8toByte (short pv_short)
		{
		byte res = (byte)pv_short;
		return res;
		}
	
	/**
	 * Reads two packed decimal digits, the high nibble as tens and the low nibble as units: 0x42
	 * gives 42.
	 */
	public static short BCDByteToU8 (byte pv_byte)
		{
		int l = (pv_byte & 0x0F);
		int b = ((pv_byte >>> 4) & 0x0F);
		return (short)(l+(10*b));
	
		}
	
	/**
	 * Treats bits 0..6 as a 7-bit two's-complement field and ignores bit 7. Bit 6 is copied into
	 * the sign bit, which counts -128 instead of the field's -64, so 64 is added back. 0x40 gives
	 * -128 and then -64; 0x7F gives -65 and then -1.
	 */
	public static byte ByteToS7 (byte pv_byte)
		{
		byte res = (byte)((pv_byte & 0x3F) | ((pv_byte << 1) & 0x80));
		if (res < 0) res+=64;
		return res;
	
		}

	/**
	 * Applies the same scheme to a 6-bit field: bit 5 moves to the sign and 96 is added back, so
	 * 0x3F gives -1 and 0x20 gives -32.
	 */
	public static byte ByteToS6 (byte pv_byte)
		{
		byte res = (byte)((pv_byte & 0x1F) | ((pv_byte << 2) & 0x80));
		if (res < 0) res+=96;
		return res;
	
		}

	/**
	 * Handles a 5-bit field: bit 4 becomes the sign and 112 is added back, so 0x10 gives -16.
	 */
	public static byte ByteToS5 (byte pv_byte)
		{
		byte res = (byte)((pv_byte & 0x0F) | ((pv_byte << 3) & 0x80));
		if (res < 0) res+=112;
		return res;
	
		}

	/**
	 * Reads an 11-bit big-endian field from the low three bits of pv_bytes[0] and all of
	 * pv_bytes[1]. Bit 10 moves to bit 15 and 0x7C00 is added back, so {0x04,0x00} gives -1024 and
	 * {0x07,0xFF} gives -1.
	 */
	public static short ByteToS11 (byte[] pv_bytes)
		{
		short z1 = pv_bytes[0];
		z1 = (short)((z1 & 0x07) << 8);
		short z2 = pv_bytes[1];
		z2&=0xFF;
		
		short res = (short)(z1 | z2);
		res = (short)((res & 0x3FF) | ((res << 5) & 0x8000));
		if (res < 0) res+=0x7C00;
		return res;
	
		}

	/**
	 * Handles a 12-bit field: the low nibble of pv_bytes[0] plus pv_bytes[1]. Bit 11 becomes the
	 * sign and 0x7800 is added back, so {0x08,0x00} gives -2048.
	 */
	public static short ByteToS12 (byte[] pv_bytes)
		{
		short z1 = pv_bytes[0];
		z1 = (short)((z1 & 0x0F) << 8);
		short z2 = pv_bytes[1];
		z2&=0xFF;
		
		short res = (short)(z1 | z2);
		res = (short)((res & 0x7FF) | ((res << 4) & 0x8000));
		if (res < 0) res+=0x7800;
		return res;
	
		}

	/**
	 * Handles a 10-bit field: the low two bits of pv_bytes[0] plus pv_bytes[1]. Bit 9 becomes the
	 * sign and 0x7E00 is added back, so {0x02,0x00} gives -512.
	 */
	public static short ByteToS10 (byte[] pv_bytes)
		{
		short z1 = pv_bytes[0];
		z1 = (short)((z1 & 0x03) << 8);
		short z2 = pv_bytes[1];
		z2&=0xFF;
		
		short res = (short)(z1 | z2);
		res = (short)((res & 0x1FF) | ((res << 6) & 0x8000));
		if (res < 0) res+=0x7E00;
		return res;
	
		}

	/**
	 * Writes four big-endian bytes per int, most significant first; bytesToIntsForDB reverses
	 * this.
	 */
	public static byte [] intsToBytesForDB (int[] ints)
	    {
	    byte[] lv_res = new byte [ints.length*4];
	    
	    for (int i=0; i< ints.length;i++)
            {
            lv_res [4*i]   = (byte)(ints [i]>>24  & 0xFF);
            lv_res [4*i+1] = (byte)(ints [i]>>16  & 0xFF);
            lv_res [4*i+2] = (byte)(ints [i]>>8 & 0xFF);
            lv_res [4*i+3] = (byte)(ints [i] & 0xFF);
            }
	    
	    return lv_res;
	    }

	public static int[] bytesToIntsForDB (byte[] bytes)
	    {
	    // Bytes beyond the last full group of four are ignored, so a 7-byte input gives one int.
	    int[] lv_res = new int [bytes.length/4];
	

        for (int i=0; i< lv_res.length;i++)
            {
            int lv_dig = 0;

            // The first byte is not masked, because shifting it by 24 pushes out its sign-extended
            // bits and leaves its top bit as the int's sign.
            lv_dig = bytes [4*i];
            lv_dig = lv_dig << 24;

            lv_dig = lv_dig | (bytes [4*i+1] & 0xFF) << 16;
            
            lv_dig = lv_dig | (bytes [4*i+2] & 0xFF) << 8;
            lv_dig = lv_dig | (bytes [4*i+3] & 0xFF);
            lv_res[i] = lv_dig;
            }

	    return lv_res;
	    }
	
    /**
     * Keeps the low 16 bits of each int, so 70000 becomes 4464.
     */
    public static short[] intsToshorts (int[] ints)
        {
        short[] array = new short [ints.length];
        for (int i=0; i < array.length;i++) array[i] = (short) ints[i];
        return array;
        }


    /**
     * Widens each byte to an unsigned value in 0..255.
     */
    public static short[] bytesToshorts (byte[] bytes)
        {
        short[] array = new short [bytes.length];
        for (int i=0; i < array.length;i++) array[i] = ByteToU8 (bytes[i]);
        return array;
        }

    /**
     * Keeps the low byte of each short; the reverse of bytesToshorts.
     */
    public static byte[] shortsTobytes (short[] shorts)
        {
        byte[] array = new byte [shorts.length];
        for (int i=0; i < array.length;i++) array[i] = U8toByte (shorts[i]);
        return array;
        }

    /**
     * Bit 0 is the least significant. The arithmetic shift does no harm because only the lowest
     * bit is tested, so (byte)0x80 with pvPos 7 gives true.
     */
    public static boolean getBit (byte pvByte, int pvPos)
        {
        return ((pvByte >> pvPos) & 0x01) == 1;
        }
    
    /**
     * Handles a 4-bit field: bit 3 becomes the sign and 120 is added back, so 0x08 gives -8 and
     * 0x0F gives -1.
     */
    public static byte ByteToS4 (byte pv_byte)
        {
            byte res = (byte)((pv_byte & 0x07) | ((pv_byte << 4) & 0x80));
            if (res < 0) res+=120;
            return res;
        
            }
    
	/**
	 * Walks from bytes[7] down to bytes[0] with shifts from 56 down to 0, so bytes[0] is the
	 * lowest byte. Negative bytes are raised by 256 so they do not sign-extend, and at least eight
	 * bytes are required.
	 */
	public static long bytesTolong (byte[] bytes)
		{
		long val = 0;
		int bits = 64;
		int i = 8;
		
		while(i-- > 0)
			{
			bits -= 8;
			long tval = (long)bytes[i];
			tval = (tval < 0) ? (256+tval): tval;
			
			val |= tval << bits;
			}
		return val;
		}
					
	public static double bytesToDouble (byte[] bytes)
		{  
		int i = 0;
		int len = bytes.length;
		int cnt = 0;
		byte[] tmp = new byte[len];
		for (i = 0; i < len; i++)
		  {
		    tmp[cnt] = bytes[i];
		    cnt++;
		  }
		long accum = 0;
		i = 0;
		for ( int shiftBy = 0; shiftBy < 64; shiftBy += 8 )
		  {
		    accum |= ( (long)( tmp [i] & 0xff ) ) << shiftBy;
		    i++;
		  }

		 return Double.longBitsToDouble(accum);
		}
	
	/**
	 * Writes hex without leading zeros, each value followed by a space: {0x0A,0xFF} gives "a ff ".
	 */
	public static String bytesToString (byte[] bytes)
		{
		StringBuffer result = new StringBuffer();

        for (final byte b : bytes) {
            result.append(Integer.toHexString(b & 0xFF) + " ");
        }
        return result.toString();
		}
	
	public static String byteToString (byte input)
		{   		
		return Integer.toHexString(ByteUtils.ByteToU8(input));
		}
	
    /**
     * Big-endian counterpart of doubleToByte; null or any length other than eight yields 0.0
     * instead of an exception.
     */
    public static double toDouble(byte[] data) {
        if (data == null || data.length != 8)
            return 0.0;
        return Double.longBitsToDouble(toLong(data));
    }
    
    /**
     * data[0] is the most significant byte; null or a length other than eight returns 0.
     */
    public static long toLong(byte[] data) {
        if (data == null || data.length != 8)
            return 0x0;
        return (long) (
          ((long) (0xff & data[0]) << 56  ) |
          ((long) (0xff & data[1]) << 48  ) |
          ((long) (0xff & data[2]) << 40  ) |
          ((long) (0xff & data[3]) << 32  ) |
          ((long) (0xff & data[4]) << 24  ) |
          ((long) (0xff & data[5]) << 16  ) |
          ((long) (0xff & data[6]) << 8   ) |
          ((long) (0xff & data[7]) << 0   )
        );
      }
    
    public static byte[] doubleToByte(double data) {
        return toByteArray(Double.doubleToRawLongBits(data));
      }
    
    /**
     * Returns null for null input; otherwise each double takes eight consecutive big-endian bytes.
     */
    public static byte[] doubleArrayToByte(double[] data) {
        if (data == null)
            return null;
        byte[] byts = new byte[data.length * 8];
        for (int i = 0; i < data.length; i++)
            System.arraycopy(doubleToByte(data[i]), 0, byts, i * 8, 8);
        return byts;
        }
    
    /**
     * Swaps the ends in place and returns the same array, so the caller's array changes. This
     * turns toByteArray output into the little-endian layout that bytesTolong reads.
     */
    public static byte[] reverse(byte[] bytes) {
        byte[] validData = bytes;
        for (int i = 0; i < validData.length / 2; i++) {
            byte temp = validData[i];
            validData[i] = validData[validData.length - i - 1];
            validData[validData.length - i - 1] = temp;
        }
        return validData;
    }
    
    public static byte[] toByteArray(byte data) {
        return new byte[] { data };
      }
    
    /**
     * Returns the argument itself, not a copy.
     */
    public static byte[] toByteArray(byte[] data) {
        return data;
      }
    
    /**
     * Writes the most significant byte first, so 1L gives seven zero bytes followed by 1.
     */
    public static byte[] toByteArray(long data) {
        return new byte[] {
          (byte) ((data >> 56) & 0xff),
          (byte) ((data >> 48) & 0xff),
          (byte) ((data >> 40) & 0xff),
          (byte) ((data >> 32) & 0xff),
          (byte) ((data >> 24) & 0xff),
          (byte) ((data >> 16) & 0xff),
          (byte) ((data >> 8) & 0xff),
          (byte) ((data >> 0) & 0xff),
        };
      }
    }

package de.dalsavik.jtrak.util;

/*
 *
 * Just some utility methods for converting bytes
 *
 *
 */
public class ByteUtils {

	/*
	 * Converting short array to byte array. Note
	 * a java short is always 16 Bit signed
	 */
	public static byte[] S16toBytes(short[] s16shorts){
		// Little-endian, low byte first. For example {0x1234} gives {0x34, 0x12}.
		byte res[] = new byte[s16shorts.length*2];
		for(int i = 0; i < s16shorts.length; i++){
			// >>> works on the sign-extended int. The byte cast keeps bits 8 to 15, so -1 gives
			// 0xFF.
			res[2*i+1] = (byte)(s16shorts[i]>>>8);
			res[2*i]   = (byte)(s16shorts[i]&0xFF);
		}
		return res;
	}
	/*
	 * Converting int array to byte array, using the
	 * lower 16 Bit of each int
	 */
	public static byte[] U16toBytes(int[] u16ints){
		byte res[] = new byte[u16ints.length*2];
		for(int i=0;i<u16ints.length;i++){
			// Bits above 16 are dropped. For example 0x12345 gives {0x45, 0x23}.
			res[2*i+1] = (byte)(u16ints[i]>>>8);
			res[2*i]   = (byte)(u16ints[i]&0xFF);
		}
		return res;
	}
	/*
	 * Converting long array to byte array, using the
	 * lower 32 Bit of each long
	 */
	public static byte[] U32toByte(long[] u32ints){

		// Four bytes per long, low byte first. Bits above 32 are dropped.
		byte[] res = new byte[u32ints.length * 4];

		for(int i = 0; i< u32ints.length; i++){
			res[4*i+3] = (byte)(u32ints[i]>>>24);
			res[4*i+2] = (byte)((u32ints[i]>>>16)&0xFF);
			res[4*i+1] = (byte)((u32ints[i]>>>8)&0xFF);
			res[4*i]   = (byte)(u32ints[i]&0xFF);
		}

		return res;
	}
	/*
	 * Converts a 4 byte array (byte[4]) with bits representing a
	 * unsigned 32 Bit value to a java long
	 */
	public static long ByteToU32(byte[] bytes){
		// bytes[3] is the high byte, mirroring U32toByte. Masking with 0xFF undoes sign extension;
		// for example {0xFF,0xFF,0xFF,0xFF} gives 4294967295.
		long z1 = bytes[3];
		z1 &=0xFF;
		long z2 = bytes[2];
		z2 &=0xFF;
		long z3 = bytes[1];
		z3 &=0xFF;
		long z4 = bytes[0];
		z4 &=0xFF;

		long res = z1;
		res <<= 8;
		res |= z2;
		res <<= 8;
		res |= z3;
		res <<= 8;
		res |= z4;

		return res;
	}
	/*
	 * Converts a 2 byte array (byte[2]) with bits representing a
	 * unsigned 16 Bit value to a java int
	 */
	public static int ByteToU16(byte[] bytes){
		// bytes[1] is the high byte. For example {0x34, 0x12} gives 0x1234.
		int z1 = bytes[1];
		z1 &= 0xFF;
		int z2 = bytes[0];
		z2 &= 0xFF;

		int res = z1;
		res <<= 8;
		res |= z2;
		return res;
	}
	/*
	 * Converts a 2 byte array (byte[2]) with bits representing a
	 * signed short to a java short (16 Bit signed)
	 */
	public static short ByteToS16(byte[] bytes){
		// Shifting the high byte into bit 15 restores the sign. For example {0xFF, 0xFF} gives -1.
		short z1 = bytes[1];
		z1 &= 0xFF;
		short z2 = bytes[0];
		z2 &= 0xFF;

		short res = z1;
		res <<= 8;
		res |= z2;

		return res;
	}

	/*
	 *
	 * Only the lower 8 bits are needed here in java
	 */
	public static short ByteToU8(byte pv_byte){
		short res = pv_byte;
		// Result is 0 to 255. For example -1 gives 255.
		res &= 0xFF;
		return res;
	}
	/*
	 *
	 * The input is converted down to 8 bits
	 */


	public static byte U8toByte(short pv_short){
		// Keeps only the low 8 bits. For example 200 gives -56.
		byte res = (byte)pv_short;
		return res;
	}

	/*
	 * Converts a BCD encoded byte (two decimal digits) to its value
	 */
	public static short BCDByteToU8(byte pv_byte){
		// The high nibble holds tens and the low nibble holds units. For example 0x42 gives 42.
		int l = pv_byte&0xF;
		int b = (pv_byte&0xFF)>>>4;

		return (short)(l + 10*b);
	}
	/**
	 * Converting 7 bit to signed byte
	 * byte format:
	 *  SBBBBBBB   S is the sign bit and remaining bits the
	 *             2 Complement of the number. If SBBBBBBB is positive,
	 *              the result was already given, otherwise 128 the
	 *              deduced
	 */
	public static byte ByteToS7(byte pv_byte){
		// Moves the sign from bit 6 to bit 7. Adding 64 then turns -128+n into -64+n. For example
		// 0x7F gives 0xBF (-65), which becomes -1.
		byte res =(byte) ((pv_byte&0x3F)|((pv_byte<<1)&0x80));

		if(res<0){
			res +=64;
		}
		return res;
	}

	/**
	 * Converts the lower 6 bits (bit 5 is the sign) to a signed byte
	 */
	public static byte ByteToS6(byte pv_byte){
		// The sign moves from bit 5 to bit 7, and adding 96 gives -32+n. For example 0x3F gives
		// -97, which becomes -1.
		byte res= (byte)((pv_byte&0x1F)|((pv_byte<<2)&0x80));

		if(res<0)
			res +=96;

		return res;
	}

    /**
     * Converts the lower 5 bits (bit 4 is the sign) to a signed byte
	 */
    public static byte ByteToS5(byte pv_byte){
        // The sign moves from bit 4 to bit 7, and adding 112 gives -16+n. For example 0x1F gives
        // -113, which becomes -1.
        byte res=(byte)((pv_byte&0xf)|((pv_byte<<3)&0x80));

        if(res<0)
            res +=112;

        return res;
    }

    /**
     * Converts the lower 11 bits of two bytes (bit 10 is the sign) to a signed short
	 */
    public static short ByteToS11(byte[] pv_bytes){
        // pv_bytes[0] is the high byte, and only its low 3 bits are used.
        short z1 = (short) pv_bytes[0];//short wird 16 Bit signed
        z1 &=7;
        z1 <<=8;
        short z2 = (short) pv_bytes[1];
        z2 &= 0xff;

        short res = (short)(z1|z2);

        // The sign moves from bit 10 to bit 15. Adding 31744 turns -32768+n into -1024+n. For
        // example {0x07, 0xFF} gives -1.
        res = (short)((res&0x3FF)|((res<<5)&0x8000));

        if(res<0)
            res +=30720+1024;

        return res;

    }

    /**
     * Converts the lower 12 bits of two bytes (bit 11 is the sign) to a signed short
	 */
    public static short ByteToS12(byte[] pv_bytes){

        // pv_bytes[0] is the high byte, and only its low 4 bits are used.
        short z1 = (short) pv_bytes[0];//short wird 16 Bit signed
        z1 &=0xf;
        z1 <<=8;
        short z2 = (short) pv_bytes[1];
        z2 &= 0xff;

        short res = (short)(z1|z2);

        // The sign moves from bit 11 to bit 15. Adding 30720 gives -2048+n. For example {0x0F,
        // 0xFF} gives -1.
        res = (short)((res&0x7FF)|((res<<4)&0x8000));

        if(res<0)
            res +=30720;

        return res;
    }
	/*
	 * Converts the lower 10 bits of two bytes (bit 9 is the sign) to a signed short
	 */
    public static short ByteToS10(byte[] pv_bytes){

        // pv_bytes[0] is the high byte, and only its low 2 bits are used.
        short z1 = (short) pv_bytes[0];//short wird 16 Bit signed
        z1 &=3;
        z1 <<=8;
        short z2 = (short) pv_bytes[1];
        z2 &= 0xff;

        short res = (short)(z1|z2);

        // The sign moves from bit 9 to bit 15. Adding 32256 gives -512+n. For example {0x03, 0xFF}
        // gives -1.
        res = (short)((res&0x1FF)|((res<<6)&0x8000));

        if(res<0)
            res +=32256;

        return res;
    }

    /**
     * Converts a int array to a byte array for saving purpose in the DB
     * Each integer is stored as four bytes, most significant byte first.
     * If the array is read back with the corresponding bytesToIntsForDB - method
     * list order is untouched
     */
    public static byte[] intsToBytesForDB(int[] ints){

    	// Big-endian, unlike the little-endian converters above. Changing the order breaks values
    	// already stored.
    	byte[] lv_res = new byte[ints.length * 4];

    	for(int i = 0; i<ints.length; i++){
    		lv_res[4*i]   = (byte)(ints[i]>>24);
    		lv_res[4*i+1] = (byte)((ints[i]>>16)&0xFF);
    		lv_res[4*i+2] =	(byte)((ints[i]>>8)&0xFF);
    		lv_res[4*i+3] = (byte)(ints[i]&0xFF);
    	}

    	return lv_res;
    }
    /**
     * Converesion of byte array into corrosponding integer array.
	 * Used for Reading FromDB purpose
     */
    public static int[] bytesToIntsForDB(byte[] bytes){
    	// Trailing bytes beyond a multiple of 4 are ignored. An empty array gives an empty result.
    	int[] lv_res = new int[bytes.length / 4];

    	for(int i=0; i<lv_res.length; i++){
    		int lv_dig = 0;

    		lv_dig = (int)bytes[4*i]&0xFF;
    		lv_dig <<= 8;
    		lv_dig |= (int)bytes[4*i+1]&0xFF;
    		lv_dig <<= 8;
    		lv_dig |= (int)bytes[4*i+2]&0xFF;
    		lv_dig <<= 8;
    		lv_dig |= (int)bytes[4*i+3]&0xFF;
    		lv_res[i]=lv_dig;
    	}
    	return lv_res;
    }


    /**
     *
     * Checks if bit "pvPos" in byte "pvByte" is set
     */
    public static boolean getBit(byte pvByte, int pvPos){
    	// Position 0 is the least significant bit. The byte is sign-extended, so for a negative
    	// byte any pvPos of 8 or more reads as set.
    	return (((pvByte>>pvPos)&1)==1);
    }
	/*
	 * Converts the lower 4 bits (bit 3 is the sign) to a signed byte
	 */
    public static byte ByteToS4(byte pv_byte){
        // The sign moves from bit 3 to bit 7, and adding 120 gives -8+n. For example 0x0F gives
        // -121, which becomes -1.
        byte res = (byte)((pv_byte&0x7)|((pv_byte<<4)&0x80));

        if(res<0)
            res +=120;

        return res;
    }
}

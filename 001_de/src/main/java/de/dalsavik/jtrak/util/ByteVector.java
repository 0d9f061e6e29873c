/*
 * Collects bytes, singly or a whole array at a time, as boxed Byte values in a growable Vector.
 * makeArray copies them back out into a plain byte array in insertion order.
 */
package de.dalsavik.jtrak.util;

import java.util.Vector;

public class ByteVector extends Vector<Byte> {
	
    private static final long serialVersionUID = -388196636126828811L;


	public void addArray (byte [] array)
        {
        for (int i=0;i<array.length;i++) add (array[i]);
        }

    public byte[] makeArray ()
        {
        byte[] Binary = new byte [size()];
        for (int i=0; i<size();i++) Binary[i] = get(i).byteValue();
        return Binary;
        }
	}

/*
 * Holds a byte array with its long offset; toString shows length -1 for a null array.
 */
package com.om.mxs.client.rao;

public class Block {
	public long offset;
	public byte[] data;

	public Block(long offset, byte[] data) {
		this.offset = offset;
		this.data = data;
	}

	@Override
	public String toString() {
		int len = (data == null) ? -1 : data.length;
		return "{offset=" + offset + ", len=" + len + ", array=" + data + "}";
	}
}

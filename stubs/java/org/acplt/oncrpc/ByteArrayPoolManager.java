/*
 * Stand-in for the byte array pool of the MatrixStore product's modified Remote Tea: blocks are plain
 * allocations, so returning one does nothing (a reader may still hold it).
 */
package org.acplt.oncrpc;

public class ByteArrayPoolManager {
	public static void returnBlock(byte[] block) {
	}
}

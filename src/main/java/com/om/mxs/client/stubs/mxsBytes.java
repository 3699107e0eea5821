/*
 * Wraps a byte array, or a slice of one given by off and len, as a variable-length XDR opaque
 * value.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//struct mxsBytes {
// 	  opaque val<>;
// 	};
//Defines a simple way of passing a dynamic unstructured array
//    of opaque bytes.
public class mxsBytes implements XdrAble {
	public byte[] value;
	public int off;
	/**
	 * A len of -1 means the whole array. xdrEncode swaps it for value.length, so a 5-byte array
	 * sent with the default len goes out as length 5.
	 */
	public int len = -1;

	public mxsBytes() {
	}
	
	public mxsBytes(byte[] val) {
		this.value = val;
		this.off = 0;
		this.len = val.length;
	}
	
	public mxsBytes(byte[] val, int off, int len) {
		this.value = val; 
		this.off = off; 
		this.len = len;
	}

	public mxsBytes(XdrDecodingStream xdr)
		throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr)
		 throws OncRpcException, IOException {
		 if (len == -1)
				len = value.length;
		 // The explicit length followed by the bytes is the layout that xdrDecodeDynamicOpaque
		 // reads back. So decoding always gives off 0 and len equal to the array size.
		 xdr.xdrEncodeInt(len);
		 xdr.xdrEncodeOpaque(value, off, len);
	}

	public void xdrDecode(XdrDecodingStream xdr)
		 throws OncRpcException, IOException {
		 value = xdr.xdrDecodeDynamicOpaque();
		 off = 0;
		 len = value.length;
	}

}
// End of mxsBytes.java

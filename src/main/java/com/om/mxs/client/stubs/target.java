/*
 * Encodes and decodes a record of a variable-length list of mxsString followed by an int. The list
 * count goes first, then each element, then type. Decoding reads the fields in the order encoding
 * writes them.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct target {
//	     mxsString targets<>;
//	     int       type;
//	    };
public class target implements XdrAble {
	public mxsString[] targets;
	public int type;

	public target() {
	}

	public target(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		// targets must not be null; an empty array still writes a count of zero, so the decoder
		// reads no elements.
		int size = targets.length;
		xdr.xdrEncodeInt(size);
		for (int idx = 0; idx < size; ++idx) {
			targets[idx].xdrEncode(xdr);
		}
		xdr.xdrEncodeInt(type);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		int size = xdr.xdrDecodeInt();
		// The array is sized from the count read off the stream, so a negative count makes this
		// allocation throw.
		targets = new mxsString[size];
		for (int idx = 0; idx < size; ++idx) {
			targets[idx] = new mxsString(xdr);
		}
		type = xdr.xdrDecodeInt();
	}
}
// End of target.java

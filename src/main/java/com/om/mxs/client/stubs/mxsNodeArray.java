/*
 * XDR array of mxsString node entries: encoding writes the length as an int and then each string;
 * decoding reads them back in the same sequence.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef mxsString mxsNodeArray<>;
public class mxsNodeArray implements XdrAble {
	public mxsString[] value;

	public mxsNodeArray() {
	}

	public mxsNodeArray(mxsString[] value) {
		this.value = value;
	}

	public mxsNodeArray(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * Encode order is the count first, then element 0 upward.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		int size = value.length;
		xdr.xdrEncodeInt(size);
		for (int idx = 0; idx < size; ++idx) {
			value[idx].xdrEncode(xdr);
		}
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		int size = xdr.xdrDecodeInt();
		// The decoded count sets the array length before any element is read.
		value = new mxsString[size];
		for (int idx = 0; idx < size; ++idx) {
			value[idx] = new mxsString(xdr);
		}
	}
}
// End of mxsNodeArray.java

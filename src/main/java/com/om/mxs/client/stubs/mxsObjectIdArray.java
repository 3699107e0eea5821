/*
 * XDR array of mxsString object ids, laid out as an int count followed by each id's string
 * encoding in order.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef mxsString mxsObjectIdArray<>;
public class mxsObjectIdArray implements XdrAble {
	public mxsString[] value;

	public mxsObjectIdArray() {
	}

	public mxsObjectIdArray(mxsString[] value) {
		this.value = value;
	}

	public mxsObjectIdArray(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * Writes the count, then each id from index 0.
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
		// A new array of the decoded size is built, and each slot is filled by decoding one
		// mxsString.
		value = new mxsString[size];
		for (int idx = 0; idx < size; ++idx) {
			value[idx] = new mxsString(xdr);
		}
	}
}
// End of mxsObjectIdArray.java

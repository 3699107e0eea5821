/*
 * Wraps one resWrite as an XdrAble with the same wire form, handing both encoding and decoding to
 * the wrapped value.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resWrite resMxsWrite;
public class resMxsWrite implements XdrAble {
	public resWrite value;

	public resMxsWrite() {
	}

	public resMxsWrite(resWrite value) {
		this.value = value;
	}

	public resMxsWrite(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		// value must be set before encoding, or this throws NullPointerException.
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new resWrite(xdr);
	}
}
// End of resMxsWrite.java

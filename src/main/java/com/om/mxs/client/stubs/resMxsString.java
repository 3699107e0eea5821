/*
 * Wraps a resString so it can serve as the resMxsString result type. XDR encoding and decoding are
 * passed to the wrapped resString, and the decoding constructor reads it immediately.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resString resMxsString;
public class resMxsString implements XdrAble {
	public resString value;

	public resMxsString() {
	}

	public resMxsString(resString value) {
		this.value = value;
	}

	public resMxsString(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		value.xdrEncode(xdr);
	}

	/**
	 * Builds a new resString from the stream rather than filling the existing one.
	 */
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new resString(xdr);
	}
}
// End of resMxsString.java

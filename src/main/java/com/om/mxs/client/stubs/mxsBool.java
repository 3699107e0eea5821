/*
 * Wraps a Java boolean as an XDR typedef, read and written with the stream's boolean codec.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef bool mxsBool;
public class mxsBool implements XdrAble {
	public boolean value;

	/**
	 * value starts as false.
	 */
	public mxsBool() {
	}

	public mxsBool(boolean value) {
		this.value = value;
	}

	public mxsBool(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		// XDR writes a boolean as a four-byte integer, 0 for false and 1 for true.
		xdr.xdrEncodeBoolean(value);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = xdr.xdrDecodeBoolean();
	}
}
// End of mxsBool.java

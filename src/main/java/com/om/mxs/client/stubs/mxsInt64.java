/*
 * Wraps one signed long and passes it through an XDR stream as a single 64-bit integer. The
 * library's long encode and decode calls are used in both directions.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef hyper mxsInt64;
public class mxsInt64 implements XdrAble {
	/**
	 * Keeps the full 64 bits; no range check is made on encode or decode.
	 */
	public long value;

	public mxsInt64() {
	}

	public mxsInt64(long value) {
		this.value = value;
	}

	public mxsInt64(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		xdr.xdrEncodeLong(value);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = xdr.xdrDecodeLong();
	}
}
// End of mxsInt64.java

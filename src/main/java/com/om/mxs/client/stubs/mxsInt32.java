/*
 * Wraps one Java int so it can travel through an XDR stream as a single 32-bit integer. Encoding
 * writes value as is, and decoding overwrites it.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef int mxsInt32;
public class mxsInt32 implements XdrAble {
	public int value;

	public mxsInt32() {
	}

	public mxsInt32(int value) {
		this.value = value;
	}

	/**
	 * Decodes straight away, so the stream must already be at this integer; the same instance can
	 * later be reused through xdrDecode.
	 */
	public mxsInt32(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		xdr.xdrEncodeInt(value);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = xdr.xdrDecodeInt();
	}
}
// End of mxsInt32.java

/*
 * Carries an unsigned 64-bit integer in a Java long and passes its bits through an XDR stream with
 * the library's long calls. No conversion is done either way.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef unsigned hyper mxsUInt64;
public class mxsUInt64 implements XdrAble {
	/**
	 * The type is signed, so unsigned values of 2^63 and above show as negative; for example, 2^63
	 * reads as Long.MIN_VALUE, while the 64 bits stay unchanged.
	 */
	public long value;

	public mxsUInt64() {
	}

	public mxsUInt64(long value) {
		this.value = value;
	}

	public mxsUInt64(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		xdr.xdrEncodeLong(value);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = xdr.xdrDecodeLong();
	}
}
// End of mxsUInt64.java

/*
 * Wraps one resWorkPermit as an XdrAble whose wire form is exactly that of the wrapped value,
 * since both directions hand off to it.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resWorkPermit resMxsWorkPermit;
public class resMxsWorkPermit implements XdrAble {
	public resWorkPermit value;

	public resMxsWorkPermit() {
	}

	public resMxsWorkPermit(resWorkPermit value) {
		this.value = value;
	}

	public resMxsWorkPermit(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		// Decoding replaces value with a new instance read from the stream; it does not fill the
		// existing one.
		value = new resWorkPermit(xdr);
	}
}
// End of resMxsWorkPermit.java

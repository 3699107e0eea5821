/*
 * Wraps a target so it can be used wherever an mxsTarget is expected. Encoding and decoding go
 * directly to the target's own XDR methods, so the wire form is the target's.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef target mxsTarget;
public class mxsTarget implements XdrAble {
	public target value;

	public mxsTarget() {
	}

	public mxsTarget(target value) {
		this.value = value;
	}

	public mxsTarget(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		// Needs a non-null value; a null value throws NullPointerException here.
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new target(xdr);
	}
}
// End of mxsTarget.java

/*
 * Wraps an attributeV2 as an XDR typedef and encodes and decodes it exactly as the wrapped value
 * does, adding no bytes of its own.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef attributeV2 mxsAttributeV2;
public class mxsAttributeV2 implements XdrAble {
	public attributeV2 value;

	public mxsAttributeV2() {
	}

	public mxsAttributeV2(attributeV2 value) {
		this.value = value;
	}

	public mxsAttributeV2(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		// The no-argument constructor leaves value null, so value must be set before encoding.
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		// Decoding replaces value with a new instance read from the stream.
		value = new attributeV2(xdr);
	}
}
// End of mxsAttributeV2.java

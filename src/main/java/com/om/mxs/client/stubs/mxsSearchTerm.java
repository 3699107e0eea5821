/*
 * Wraps a term so it can be used wherever an mxsSearchTerm is expected. Encoding and decoding are
 * handed straight to the term, so this wrapper adds no bytes of its own.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef term mxsSearchTerm;
public class mxsSearchTerm implements XdrAble {
	public term value;

	public mxsSearchTerm() {
	}

	public mxsSearchTerm(term value) {
		this.value = value;
	}

	public mxsSearchTerm(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * value must be set first; if it is null, this call throws NullPointerException.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		value.xdrEncode(xdr);
	}

	/**
	 * Builds a new term from the stream instead of updating the one already held.
	 */
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new term(xdr);
	}
}
// End of mxsSearchTerm.java

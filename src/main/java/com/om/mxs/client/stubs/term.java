/*
 * Encodes and decodes a record of two mxsBytes, a nested termArray and an mxsUInt32, in field
 * order. A termArray holds terms, so a term can contain further terms, and encoding and decoding
 * recurse through that tree.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct term {
//	     mxsBytes  key;
//	     mxsBytes  value;
//	     termArray array;
//	     mxsUInt32 xoperator;
//	    };
public class term implements XdrAble {
	public mxsBytes  key;
	public mxsBytes  value;
	public termArray array;
	public mxsUInt32 xoperator;

	public term() {
	}

	public term(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		// Every field must be set before encoding. A term with no child terms still needs a
		// termArray whose value is an empty array.
		key.xdrEncode(xdr);
		value.xdrEncode(xdr);
		array.xdrEncode(xdr);
		xoperator.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		key = new mxsBytes(xdr);
		value = new mxsBytes(xdr);
		array = new termArray(xdr);
		xoperator = new mxsUInt32(xdr);
	}
}
// End of term.java

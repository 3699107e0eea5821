/*
 * Holds a byte-buffer reply and its error code for XDR transfer. Decoding reads buffer, then
 * error, and encoding writes them in that same order, so the buffer always sits ahead of the error
 * code on the wire.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//   	struct resBytes {
//	     mxsBytes    buffer<>;
//	     mxsErrorCode error;
//	   };
public class resBytes implements XdrAble {
	public mxsBytes    buffer;
	public mxsErrorCode error;
	
	public resBytes() {		
	}
	
	public resBytes(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	/**
	 * Both fields must be set first; a null buffer throws NullPointerException before error is
	 * touched.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		buffer.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}	
	
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		buffer = new mxsBytes(xdr);
		error = new mxsErrorCode(xdr);
	}
}
// End of resBytes.java

/*
 * A reply holding a single string result and an error code, written and read in that order through
 * each type's own XDR methods.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//		struct resString {
//	     mxsString    str;
//	     mxsErrorCode error;
//	    };
public class resString implements XdrAble {
	public mxsString str;
	public mxsErrorCode error;
	
	public resString() {		
	}
	
	public resString(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		str.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}
	
	/**
	 * Replaces both fields with new objects read from the stream. If decoding the error code
	 * throws, str has already been replaced.
	 */
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		str = new mxsString(xdr);
		error = new mxsErrorCode(xdr);		
	}
}
// End of resString.java

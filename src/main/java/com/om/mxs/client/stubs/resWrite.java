/*
 * A reply to a write, made of an unsigned 32-bit numWritten count and an error code, serialized in
 * that order.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct resWrite {
//	     mxsUInt32    numWritten;
//	     mxsErrorCode error;
//	 };
public class resWrite implements XdrAble {
	public mxsUInt32 numWritten;
	public mxsErrorCode error;
	
	public resWrite() {		
	}
	
	public resWrite(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	/**
	 * Both fields must be set before encoding. xdrDecode, called directly or through the stream
	 * constructor, is the only code here that assigns them.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		numWritten.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}
	
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		numWritten = new mxsUInt32(xdr);
		error = new mxsErrorCode(xdr);
	}
};// End of resWrite.java

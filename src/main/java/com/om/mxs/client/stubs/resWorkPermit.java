/*
 * Carries a cookie and a node array with an error code over XDR. Unlike the list replies here, the
 * cookie comes first. xdrDecode reads cookie, nodeArray, then error, and xdrEncode keeps that
 * exact order.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct resWorkPermit {
//	     mxsBytes     cookie;
//	     mxsNodeArray nodeArray;
//	     mxsErrorCode error;
//	    };
public class resWorkPermit implements XdrAble {
	public mxsBytes     cookie;
	public mxsNodeArray nodeArray;
	public mxsErrorCode error;	
	
	public resWorkPermit() {
	}
	
	public resWorkPermit(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		cookie.xdrEncode(xdr);
		nodeArray.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}
	
	/**
	 * Each call builds new field objects from the stream, so nothing from a previous decode is
	 * kept.
	 */
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		cookie = new mxsBytes(xdr);
		nodeArray = new mxsNodeArray(xdr);
		error = new mxsErrorCode(xdr);
	}
}
// End of resWorkPermit.java

/*
 * Bundles an object-id array, a search cookie and an error code as one XDR reply. The stream
 * constructor delegates to xdrDecode, which reads objectArray, searchCookie and error in turn.
 * xdrEncode writes them back in that same sequence.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct resObjectIdList {
//       mxsObjectIdArray objectArray;
//       mxsBytes       searchCookie;
//       mxsErrorCode   error;
//	 };
public class resObjectIdList implements XdrAble {
	public mxsObjectIdArray objectArray;
	public mxsBytes		    searchCookie;
	public mxsErrorCode     error;		
	
	public resObjectIdList() {		
	}
	
	public resObjectIdList(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	/**
	 * A null field throws NullPointerException here, after the fields before it have already been
	 * passed to the stream.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		objectArray.xdrEncode(xdr);
		searchCookie.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}
	
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		objectArray = new mxsObjectIdArray(xdr);
		searchCookie = new mxsBytes(xdr);
		error = new mxsErrorCode(xdr);
	}
}
// End of resObjectIdList.java

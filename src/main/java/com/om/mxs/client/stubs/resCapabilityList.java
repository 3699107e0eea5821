/*
 * Wraps a capability list reply together with a cookie and an error code for XDR. xdrDecode fills
 * the three fields from the stream in declared order, and xdrEncode writes them back in that
 * order. The peer relies on this because XDR carries no field names.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//   	struct resCapabilityList {
//           mxsCapabilityList capabilities;
//           mxsBytes          capabilitiesCookie;
//           mxsErrorCode      error;
//         };
public class resCapabilityList implements XdrAble {
	public mxsCapabilityList capabilities;
	public mxsBytes          capabilitiesCookie;
	public mxsErrorCode      error;
	
	public resCapabilityList() {
	}
	
	public resCapabilityList(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		capabilities.xdrEncode(xdr);
		capabilitiesCookie.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}
	
	/**
	 * Every field is reassigned on each call, so decoding into a reused instance replaces the
	 * earlier field objects rather than merging with them.
	 */
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		capabilities = new mxsCapabilityList(xdr);
		capabilitiesCookie = new mxsBytes(xdr);
		error = new mxsErrorCode(xdr);
	}
}
// End of resCapabilityList.java

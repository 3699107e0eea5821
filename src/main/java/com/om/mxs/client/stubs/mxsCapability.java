/*
 * Carries one key/value pair of strings over ONC RPC as XDR. Both directions handle key before
 * value, so the two sides agree on the wire layout. The stream constructor fills the fields by
 * decoding, and the no-argument one leaves both null until they are set.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//   	struct mxsCapability {
//           mxsString key;
//           mxsString value;
//         };
public class mxsCapability implements XdrAble {
	public mxsString key;
	public mxsString value;
	
	public mxsCapability() {	}
	
	public mxsCapability(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		key.xdrEncode(xdr);
		value.xdrEncode(xdr);
	}
	
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		key = new mxsString(xdr);
		value = new mxsString(xdr);
	}
}
// End of mxsCapability.java

/*
 * Carries one packet back from the server: an unsigned 64-bit packet id, the payload as mxsBytes,
 * and an error code.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//   	struct resMxsPacket {
//           mxsUInt64    packetId;
//           mxsBytes     value;
//           mxsErrorCode error;
//         };
public class resMxsPacket implements XdrAble {
	public mxsUInt64 packetId;
	public mxsBytes  value;
	public mxsErrorCode error;
	
	public resMxsPacket() {
	}
	
	public resMxsPacket(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		packetId.xdrEncode(xdr);
		value.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}
	
	/**
	 * Decoding the payload through mxsBytes resets off to 0 and len to the received length, so the
	 * same bytes can be encoded again unchanged.
	 */
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		packetId = new mxsUInt64(xdr);
		value = new mxsBytes(xdr);
		error = new mxsErrorCode(xdr);
	}
}
// End of resMxsPacket.java

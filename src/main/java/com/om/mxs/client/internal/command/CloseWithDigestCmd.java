package com.om.mxs.client.internal.command;

import com.om.mxs.client.Constants;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.resMxsString;
import com.om.mxs.client.utils.Params;
import com.om.mxs.client.utils.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;

import org.acplt.oncrpc.OncRpcException;

public class CloseWithDigestCmd extends Command {

	/** Transaction id of the operation to close */
	private final mxsInt64 _txId;
	/** Full object data digest checksum */
	private final mxsBytes _checksum;
	/** Resulting string (new oid, etc.) */
	private String _result;
	/** Params parsed from _result */
	private Params _params = null;

	/**
	 * Close a write operation for an object
	 * 
	 * @param objectId	object to close
	 * @param txId transaction ID
	 * @param checksum 
	 * @param cookie 
	 * @param node 
	 */
	public CloseWithDigestCmd(String objectId, long txId, byte[] checksum, byte[] cookie, WorkNode node) {
		super(new String[] {objectId}, mxsTargetType.OBJECT, Constants.OP_READ);
		
		// The digest is hex-encoded only when FINE logging is on, so the conversion costs nothing
		// otherwise.
		if (get_logger().isLoggable(Level.FINE)) {
			get_logger().fine("Closing object: " + objectId + " (tx: " + txId + 
					") with digest: " + StringUtils.getHexString(checksum));
		}
		
		_txId = new mxsInt64(txId);
		_checksum = new mxsBytes(checksum);
		setCookie(new mxsBytes(cookie));
		// The node and cookie are fixed by the caller, so the close goes out with exactly that
		// node and cookie.
		setNode(node);
	}

	
	@Override
	protected void execute() throws IOException, OncRpcException {
		
		resMxsString result = _worker.rpcCloseWithDigest_2(_txId, _checksum, getCookie());
	
		// Validate server result
		if(result == null || result.value == null ) {
			throw new IOException("Invalid value returned from the server on close operation for object: "+Arrays.toString(get_targets()));
		}
		
		_result = result.value.str.value;
		set_errorCode(result.value.error);
	}



	/**
	 * Get result string
	 */
	public String getResult() {
		return this._result;
	}

	
	/**
	 * Get oid returned by the server
	 * 
	 * @return	oid
	 * 
	 * @throws IOException
	 */
	public String getValidOid() throws IOException {
		String oid;
		
		// The result is parsed once, split on ';', and cached; later calls reuse the same Params.
		if(_params == null) {
			_params = Params.decode(_result, ";");
		}
		
		oid = _params.get("oid");
		
		// A null or empty oid counts as a failure. It is logged with the transaction id and the
		// raw result, then thrown.
		if((oid == null) || oid.isEmpty()) {
			get_logger().log(Level.WARNING, "Server returned invalid objectId: " + oid + 
												" on closeWrite operation, tx: " + _txId.value + ". Result was: " + _result);
			throw new IOException("Invalid objectId value returned from the server on closeWrite operation: " + oid );
		}

		return oid;
	}
}

/*
 * Sends one attribute update for a single object. The attribute is encoded once when the command
 * is built. execute passes that encoded attribute, the object id and the cookie to the server and
 * stores the returned error code for Strategy to check.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Constants;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class UpdateMetadataCmd extends Command {
	
	private final mxsAttributeV2 _mxsattr;

	public UpdateMetadataCmd(String objectId, Attribute attribute) {
		super(new String[]{objectId}, mxsTargetType.OBJECT, Constants.OP_UPDATE);
		// Encoding here rather than in execute means every retry on another node sends the same
		// encoded value without converting it again.
		_mxsattr = MetadataConversion.encode(attribute);
	}
	
	@Override
	protected void execute() throws IOException, OncRpcException {
		mxsErrorCode code = _worker.rpcUpdateMetadata_3(new mxsString(get_targets()[0]), _mxsattr, getCookie());
		set_errorCode(code);
	}
	
}

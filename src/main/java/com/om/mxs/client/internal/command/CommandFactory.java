package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Constants;
import com.om.mxs.client.InternalClientContext;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

/**
 * Factory to create commands
 */
public class CommandFactory {
	public static OpenRaoExtCmd newOpenRaoExt(String objectId, String op, Attribute[] attrs) {
		return new OpenRaoExtCmd(objectId, op, attrs);
	}

	public static OpenWriteExtCmd newOpenWriteExt(String objectId, long offset, Attribute[] attributes, int mode, boolean async) throws IOException {
		String operationName;
		// Create, update and truncate all map to OP_WRITE. The mode is still passed on, so the
		// command can tell them apart.
		switch (mode) {
			case Constants.OPEN_WRITE_CREATE:
				operationName = Constants.OP_WRITE;
				break;
	
			case Constants.OPEN_WRITE_UPDATE:
				operationName = Constants.OP_WRITE;
				break;
	
			case Constants.OPEN_WRITE_TRUNCATE:
				operationName = Constants.OP_WRITE;
				// Only truncate needs an existing oid; create modes may pass null, which becomes
				// an empty string below.
				if ((objectId == null) || (objectId.length() == 0))
					throw new TaggedIOException("Cannot truncate objet with null or empty oid: " + objectId, MxsErrors.MXSERR_INVALIDPARAMETER);
				break;
	
			case Constants.OPEN_MAKE_OFFLINE:
				operationName = Constants.OP_MAKEOFFLINE;
				break;
	
			case Constants.OPEN_MAKE_ONLINE:
				operationName = Constants.OP_MAKEONLINE;
				break;
	
			case Constants.OPEN_WRITE_CREATE_LINKED:
				operationName = Constants.OP_WRITELINKED;
				break;
	
			default:
				// Unknown modes are rejected with INVALIDPARAMETER before any command is built.
				throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
		}
		
		// A null object id is sent as an empty string, never as null.
		String oid = (objectId == null) ? "" : objectId;
		return new OpenWriteExtCmd(oid, offset, attributes, operationName, mode, async);
	}

	
	/**
	 * Create an open read command for a given object
	 * 
	 * @param objectId	objectId of the object
	 * @param offset	starting offset for reading
	 * 
	 * @return	the command
	 */
	public static OpenReadCmd newOpenRead(String objectId, long offset) {
		return new OpenReadCmd(objectId, offset);
	}
	
	/**
	 * Create a command to close an object and check the data digest
	 * 
	 * @param objectId 
	 * @param txId 
	 * @param checksum 
	 * @param cookie 
	 * @param node 
	 * 
	 * @return command instance
	 */
	public static CloseWithDigestCmd newCloseWithDigest(String objectId, long txId, byte[] checksum, byte[] cookie, WorkNode node) {
		return new CloseWithDigestCmd(objectId, txId, checksum, cookie, node);
	}
	
	
	/**
	 * Create a command to add metadata to an object
	 * 
	 * @param target 
	 * @param attribute 
	 * @param context 
	 * 
	 * @return command instance
	 */
	public static AddMetadataCmd newAddMd(String target, Attribute attribute, InternalClientContext context) {
		// A single attribute is wrapped so both paths go through the same null checks and routing.
		return newAddMd(target, new Attribute[] { attribute } , context);
	}
	
	
	/**
	 * Create a command to add metadata to an object
	 * 
	 * @param target	object id or other target for the metadata
	 * @param attributes	metadata to be added
	 * @param context
	 * 
	 * @return	command instance
	 */
	public static AddMetadataCmd newAddMd(String target, Attribute[] attributes, InternalClientContext context) { 
		
		// Both checks throw IllegalArgumentException rather than IOException. The context is only
		// checked here, not passed on.
		if(target == null) {
			throw new IllegalArgumentException("Target cannot be null");
		}
		
		if(context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}

		
		AddMetadataCmd cmd;		
		// The audit target name is sent with target type AUDIT; any other string is treated as an
		// object id.
		if(Constants.MXS_USER_AUDIT.equals(target)) {
			cmd = new AddMetadataCmd(target, mxsTargetType.AUDIT, attributes);
		} else {
			cmd = new AddMetadataCmd(target, attributes);
		}
		return cmd;
	}

	/**
	 * Create a command to search audit items
	 * 
	 * @param mxsTerm 
	 * @param atOnce 
	 * 
	 * @return	command instance
	 */
	public static SearchAuditsCmd newSearchAudit(mxsSearchTerm mxsTerm, int atOnce) {
		return new SearchAuditsCmd(mxsTerm, atOnce);
	}
	
	
	/**
	 * Create command to trigger a destubbing on the server
	 * 
	 * @param objectId	oid of the object
	 * 
	 * @return command
	 */
	public static TriggerDestubbingCommand triggerMakeOnlineCmd(String objectId) {
		return new TriggerDestubbingCommand(objectId);
	}
}

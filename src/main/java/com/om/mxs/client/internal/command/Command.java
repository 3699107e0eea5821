package com.om.mxs.client.internal.command;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsInt32;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resWorkPermit;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * Abstract class representing a command: create, delete, read, ...
 */
public abstract class Command {

	private static final Logger _logger = Logger.getLogger(Command.class.getName());

	/** Targets of the command: IPs, object id, etc. */
	private final String[] _targets;
	/** Type of defined target (ip, object, host ...) */
	private final int _targetType;

	/** Operation extension (operation.write, operation.read, etc. ) */
	private final String _operation;
	
	/** Selected worker node */
	protected WorkNode _node = null;
	/** The worker used by the command */
	protected mxsrpcClient _worker = null;
	/** WorkPermit to be used */
	protected WorkPermit _permit;

	/** Cookie of the command */
	private mxsBytes _cookie;
	/** error code for the command (initialized to no error by default) */
	private mxsErrorCode _errorCode =  new mxsErrorCode(new mxsInt32(0));


	/**
	 * Execute the command
	 * 
	 * @throws IOException 
	 * @throws OncRpcException 
	 */
	protected abstract void execute() throws IOException, OncRpcException; 
	
	/**
	 * Constructor for a command
	 * 
	 * @param targets	list of object concerned by this command: ip address(es) of the worker, objectId of the object
	 * @param targetType	type of object concerned
	 * @param operation	operation name extension (operation.read, operation.write, etc.)
	 */
	protected Command(String[] targets, int targetType, String operation) {
		_targets = targets;
		_targetType = targetType;
		if(operation == null) {
			throw new IllegalArgumentException("Operation cannot be null");
		}
		_operation = operation;
	}

	/**
	 * Use specified node
	 * 
	 * @param node	node to use
	 */
	protected void setNode(WorkNode node) {
		_node = node;
		if(node != null) {
			_worker = node.get_rpcclient();
		} else {
			_worker = null;
		}
	}
	
	/**
	 * Get node
	 */
	public WorkNode getNode() {
		return _node;
	}
	
	/**
	 * get worker to use
	 * 
	 * @return the worker
	 */
	mxsrpcClient getWorker() {
		return _worker;
	}

	/**
	 * Get work permit
	 * 
	 * @return the work permit
	 */
	protected WorkPermit getWorkPermit() {
		return _permit;
	}


	/**
	 * Set work permit
	 * @param permit	the work permit to set
	 */
	protected void setWorkPermit(WorkPermit permit) {
		_permit = permit;
	}


	/**
	 * Get the cookie to be used
	 * 
	 * @return authentication cookie
	 */
	public mxsBytes getCookie() {
		if(_cookie == null) {
			_cookie = _permit.authenticate();
		}
		
		return _cookie;
	}
	
	/**
	 * Set the cookie to be used
	 * 
	 * @param cookie	the authentication cookie to set
	 */
	protected void setCookie(mxsBytes cookie) {
		_cookie = cookie;
	}
	
	/**
	 * Transform any exception in an IOException and return it (don't throw!)
	 * @param e	original exception
	 * 
	 * @return	result IOException
	 */
	protected IOException wrap(Exception e) {
		IOException wrapped = new IOException(e.getMessage());
		wrapped.initCause(e);
		return wrapped;
	}
	
	@Override
	public String toString() {
		return this.getClass().getName();
	}

	/**
	 * Getter for _targets
	 * 
	 * @return all targets
	 */
	protected String[] get_targets() {
		return _targets;
	}

	/**
	 * Getter for _targetType
	 * 
	 * @return target type
	 */
	protected int get_targetType() {
		return _targetType;
	}

	/**
	 * Getter for _operation
	 * 
	 * @return operation name part
	 */
	protected String get_operation() {
		return _operation;
	}

	/**
	 * Get error code of the command
	 * @return errorCode error code
	 */
	public mxsErrorCode get_errorCode() {
		return _errorCode;
	}

	/**
	 * Set error of the command
	 * @param code error code to set
	 */
	protected void set_errorCode(mxsErrorCode code) {
		_errorCode =  code;
	}
	
	
	/**
	 * Reformat the current work permit for the worker: same cookie, but only the address(es) of the node used for this action
	 * 
	 * @throws IOException	when no work permit is set
	 */
	protected void buildWorkPermitForWorker() throws IOException {
		WorkPermit wp = getWorkPermit();
		if (wp == null) {
			throw new IOException("Work permit is null for a command: " + this);
		}
		
		WorkNode node = getNode();
		String[] ips;
		if (node == null) {
			get_logger().warning("Node is null in command: " + this);
			ips = new String[0];
		} else {
			// could even be null
			ips = new String[] { node.getAddresses() };
		}
		
		//create a work permit with the node's address, and the cookie of the current work permit
		resWorkPermit permit = wp.convertWorkPermitForWorker(ips);

		//clone work permit but with the new object
		WorkPermit workerWP = wp.cloneWith(permit);
		
		if (workerWP == null) {
			_logger.warning("Work permit null for node " + Arrays.toString(ips));
		}
		
		setWorkPermit(workerWP);
	}

	/**
	 * Getter for the logger
	 * 
	 * @return logger
	 */
	protected static Logger get_logger() {
		return _logger;
	}
}

package com.om.mxs.client.internal.command;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.FailFastError;
import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.ServerException;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resWorkPermit;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;

/**
 *
 *         Base class for implementation of the pattern strategy. Inherited 
 *         classes implement different ways of executing the operations (secure, normal, ...).
 *         
 *         The strategy to execute a command is the same and it is defined in this object:
 *         - prepare permit
 *         - try on all nodes (where each node has IP and protocol)
 *         - retries
 *         
 *         What may vary and are overriden by inherited classes:
 *         - how often operations are retried
 *         - what happens before retrying (i.e. regenerate permit)
 *         - how to handle errors
 *         - type of command to execute
 */
abstract class Strategy {

	protected static final Logger _logger = Logger.getLogger(Strategy.class.getName());
	
	private final Session _session;
	private final NodeFactoryInterface _nodefactory;

	/**
	 * A value of -1 removes the limit on rounds. _tryNum is advanced only by failedOnAllHook and
	 * is compared against this limit there and in the main loop.
	 */
	private int _maxTries   = 4;
	private int _tryNum     = 0;
	/**
	 * Pause in milliseconds between rounds; passed straight to Thread.sleep.
	 */
	private int _sleepTime  = 4000;
	private ErrorHandler _errHandler = null;
	private int _protocol;
	

	Strategy(Session session, NodeFactoryInterface nodefactory) {
		_session  = session;
		_nodefactory = nodefactory;
	}


	protected abstract void executeCommand(Command cmd) throws IOException;

	
	protected void executeCommandWithPermit(final Command cmd) throws IOException {

		final long startedAt = System.currentTimeMillis();
		if(_logger.isLoggable(Level.FINE))
			_logger.log(Level.FINE, Thread.currentThread() + ": Execute " + cmd + "with permit: " + cmd._permit + ", node: " + cmd._node );

		// ====
		//  Custom hook that is executed at beginning: one hook implementation is to re-setup permit 
		preExecuteHook();
		// Must run after preExecuteHook, which may replace the permit. getProtocol and getNodeIPs
		// rely on it for a non-null permit with a non-empty node array.
		validatePermitInCmd(cmd); // validate if some changed permit to wrong


		_protocol 	= getProtocol(cmd);
		
		
		// Mini finite state machine:
		// -1-: try to reconnect on all nodes contained in work permit
		// -2-: if unsuccessful, ask some other permits and retry with -1-

		mxsString[] ips = null; // current ips to try to reconnect
		
		boolean success        = false;
		Exception exc          = null;
		WorkNode node          = null;
		int connectionLostCounter = 0;
		// Without a session, nodes are looked up under an empty cluster id.
		String clusterId	   = (_session == null) ? "" : _session.get_clusterId().toString();

		reconnecting: while(true ) {

			// ips is null on the first round and after a new permit was fetched. Otherwise the
			// same addresses are tried again.
			if(ips == null) {
				// -- new permit or current one exhausted, get all IPs in work permit and try to connect
				ips = getNodeIPs(cmd);
				
				if(_logger.isLoggable(Level.FINE)) 
					_logger.log(Level.FINE, "Try execute on nodes: " + ipsAsString(ips));
			}

			// Round
			connectionLostCounter = 0;
			// The round stops at the first node that returns code 0.
			nodes: for(int j=0; j<ips.length && !success; j++) {
				
				if(_logger.isLoggable(Level.FINE)) 
					_logger.log(Level.FINE, "Getting worker: try = " + _tryNum + "/" + _maxTries + ", node num = " +j + ", ip = " + ips[j].value);

				// Cleared so that a failed lookup never runs the command on the node from the
				// previous address.
				node = null; // no node from the previous address
				try {
					// Get worker web service for specified cluster and this protocol
					// FIXME Do we retry when errors on getWorkNode() (or set Exception)?
					node = get_nfactory().getWorkNode(clusterId, _protocol, ips[j].value);
					
					if(_logger.isLoggable(Level.FINE)) 
						_logger.log(Level.FINE, "Worker for cluster '" + clusterId + "': IP " + ips[j].value + " and protocol = " + _protocol + " received");
					
				} catch (OncRpcException e) {
					_logger.log(Level.FINE, "Cannot get worker, exception: " + e);
					IOException ioe = new IOException("Cannot get worker, exception: " + e);
					ioe.initCause(e);
					// An RPC failure while looking up a worker aborts the whole command at once,
					// without trying other addresses or rounds.
					throw ioe;
				} catch (TaggedIOException e) {
					exc = e;
					if (e.getError() == MxsErrors.MXSERR_UNKNOWNNODE) {
						connectionLostCounter++;
						// Throws only when every address in this round reported an unknown node.
						// With 3 addresses, the third such error throws; any other error in
						// between stops this from throwing.
						if (connectionLostCounter == ips.length) {
							throw new IOException("Connection lost on all nodes", e);
						}
					}
				} catch (Exception e){
					// TODO: What to do? Really retry ?
					_logger.log(Level.FINE, "Exception on " + cmd + ": " + e + ", error = " + cmd.get_errorCode().value.value);
					// Kept as the last error; the node is then rejected below and the next address
					// is tried.
					exc = e; // first time define but do not break on exception
				}

				
				// Validate worker 
				if(node == null || node.get_rpcclient() == null) {
					_logger.log(Level.FINE, "Node is invalid: {0}, try with next node", node);
					continue nodes;
				}

				
				// -- Prepare to execute command
				cmd.setNode(node);
				// Stays null when execute() throws, which sends the node to the null-code branch
				// and marks its connection broken.
				mxsErrorCode code = null;
				long start = System.currentTimeMillis();

				// -- Execute command
				try {
					if(_logger.isLoggable(Level.FINER))
						_logger.log(Level.FINER, "Executing command " + cmd + " on node: " + node.getAddressesStr());
					
					cmd.execute();
					code = cmd.get_errorCode();

				} catch (IOException e) {
					_logger.log(Level.FINE, "IOException on " + cmd + ": " + e + ", error = " + cmd.get_errorCode().value.value); // FINE to not trigger log on everything 
					exc = e; // preserve exception
				} catch(OncRpcException e) {
					_logger.log(Level.FINE, "OncRpcException on " + cmd+ ", error = " + cmd.get_errorCode().value.value, e);
					exc = new TaggedIOException(MxsErrors.MXSERR_CONNECTIONBROKEN);
					exc.initCause(e);
				} catch (Exception e) {
					// This will more probably be ClosedChannelException or *RuntimeExceptions 
					_logger.log(Level.SEVERE, "Got unknown exception on " + cmd+ ", error = " + cmd.get_errorCode().value.value, e);
					exc = new TaggedIOException(MxsErrors.MXSERR_CONNECTIONBROKEN);
					exc.initCause(e);
				}

				long took = System.currentTimeMillis() - start;

				// handle return code
				if(code == null || code.value == null) {
					// Command execution was not successful
					logNullErrorCode(cmd, node, ips, code, j, took);

					// FIXME we should not have broken connection if we have IOException (which might be RdpConnectionClosed)
					get_nfactory().connectionBroken(node);


				} else if(code.value.value == 0) {
					// Code 0 means success; any other value is a server error.
					success = true;
					break nodes;

				} else {
					int err = code.value.value;
					if(_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, "Error on operation: " + cmd + ", error = " + err);
					exc = null;

					// Custom error handler specified to resist errors
					if(_errHandler != null) {
						// With a handler set, every non-zero code goes to it and the next address
						// is tried. The fatal and fail-fast checks below are skipped.
						_errHandler.handle(err);
						exc = new TaggedIOException(err);
						continue nodes;
					}

					// standard handling of server code
					if( ServerException.isFatal(err) || FailFastError.isFailFast(err)) {
						// Fatal and fail-fast codes end the command without trying the remaining
						// addresses.
						throwTaggedIOException(cmd, err); // never return
					}

					exc = new TaggedIOException(err);
				}
			} // for IPs: try new connection and execute once

			if(!success) {
				// The default hook either sleeps and returns, or throws the last error once tries
				// are used up. With 4 tries and 4000 ms, it sleeps after rounds 1 to 3 (12 s in
				// total) and throws after round 4.
				failedOnAllHook(cmd, ips, exc, startedAt); // do nothing or pause
			}
			
			if(success == true || // done 
			  (_maxTries !=-1 && _tryNum >= _maxTries)) { // to many tries
				break reconnecting;
			}
	
			// Tries to retry the same operation on other node(s) if allowed
			
			// -- If last time we need to get a new permit, ask for it
			if(this instanceof SecureCompleteStrategy) {
				if(_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, "Reseting work permit and cookie for command: " + cmd);

				SecureCompleteStrategy compS = (SecureCompleteStrategy) this;
				cmd.setWorkPermit(null); // remove old invalid
				cmd.setCookie(null);
				compS.setupPermit(cmd); // will setup cmd with new
				validatePermitInCmd(cmd);
				
				ips = null; // invalid list to try newly received permit
				continue reconnecting; // and retry
			}
		} // reconnecting

		return;
	}

	

	private void logNullErrorCode(Command cmd, WorkNode node, mxsString[] ips, mxsErrorCode code, int tryNum, long took) {

		String ipsStr = ipsAsString(ips);

		mxsrpcClient mrpc = null;
		OncRpcClient rpcc = null;
		InetAddress host = null;
		int port = -1;

		if(node != null) {
			mrpc = node.get_rpcclient();
		}
		if(mrpc != null) {
			rpcc = mrpc.getClient();
		}
		if(rpcc != null) {
			host = rpcc.getHost();
			port = rpcc.getPort();
		}

		String errMsg = "Closing connection " + node + " because result code is invalid: " + code + ". Failed on command: "
		+ cmd + " in session: " + _session + ", tryNum: " + tryNum + ", nodes: " + ipsStr
		+ ", host was: " + host + ", port: " + port + " and rpcc: " +   rpcc
		+ ", call took: " + took;

		// The RuntimeException is never thrown; it only puts the caller's stack into the log.
		_logger.log(Level.WARNING, errMsg
			, new RuntimeException("Called from:") ); // will display call stack

	}

	// extra #getErrorCode() for TargetServers
	private static void throwTaggedIOException(Command cmd, int err) throws TaggedIOException {
		// Tombstone errors carry the target ids in the message.
		if(err == MxsErrors.MXSERR_TOMBSTONE) {
			throw new TaggedIOException("Target: " + Arrays.toString(cmd.get_targets()), err);
		} else { // throw standard
			throw new TaggedIOException(err);
		}

	}
	
	

	/**
	 * Throws for a missing permit, missing details, a null node array or an empty one. Every later
	 * read of the permit depends on these checks.
	 */
	private static void validatePermitInCmd(Command cmd) throws IOException {
		WorkPermit permit = cmd.getWorkPermit();
		
		if(permit == null)
			throw new IOException("WorkPermit = null for operation: " + cmd);

		resWorkPermit rwp = permit.get_permit();
		if(rwp == null)
			throw new IOException("WorkPermit details NULL for operation: " + cmd);

		if(rwp.nodeArray == null || rwp.nodeArray.value == null)
			throw new IOException("Invalid node array in work permit, array: " + rwp.nodeArray + ", operation: " + cmd);

		if ( rwp.nodeArray.value.length == 0)
			throw new IOException("No IP address(es) in work permit, operation: " + cmd);
	}

	private static int getProtocol(Command cmd) {
		WorkPermit permit = cmd.getWorkPermit();
		return permit.get_protocol();
	}

	private static mxsString[] getNodeIPs(Command cmd) {
		WorkPermit permit = cmd.getWorkPermit();
		resWorkPermit rwp = permit.get_permit();
		return rwp.nodeArray.value;
	}

	
	protected void preExecuteHook() throws IOException {
		// do nothing by default
	}

	
	protected void failedOnAllHook(Command cmd, final mxsString[] ips, Exception e, long startedAt) throws IOException {

		// With -1 this always retries. On interrupt the flag is restored and the command aborts.
		if(_maxTries == -1 || ++_tryNum < _maxTries) { //retry
			try {
				Thread.sleep(get_sleepTime());
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				throw new IOException("Operation interrupted!");
			}

		} else { // failed on all tries
			long failedAfter = System.currentTimeMillis() - startedAt;
			
			if(_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, "Exception on operation: " + cmd + "." + e + ". Tried " + _tryNum + " times on " + ips.length + " node(s): " +
					ipsAsString(ips) + ", failedAfter ms: " + failedAfter);
			
			// IOExceptions are rethrown as they are, so a TaggedIOException keeps its error code.
			if(e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw new IOException("Could not execute command '"+ cmd + "'", e);
			}
		}
	} // failedOnAll


	
	// Setters
	void set_sleepTime(int sleepTime) {
		_sleepTime = sleepTime;
	}


	int get_sleepTime() {
		return _sleepTime;
	}

	
	/**
	 * Pass -1 for unlimited rounds.
	 */
	void set_retries(int retries) {
		_maxTries = retries;
	}

	
	NodeFactoryInterface get_nfactory() {
		return _nodefactory;
	}

	
	void set_errHandler(ErrorHandler errHandler) {
		_errHandler = errHandler;
	}

	
	Session getSession() {
		return _session;
	}


	private static String ipsAsString(mxsString[] ips) {
		StringBuilder sb = new StringBuilder();
		ipsAsString(ips, sb);
		return sb.toString();
	}

	/**
	 * A null array appends nothing. Each entry, including the last, is followed by ", ".
	 */
	private static void ipsAsString(mxsString[] ips, StringBuilder sb) {
		// Display as NULL if we have a null
		if(ips != null) {
			for(int i=0; i<ips.length; i++) {
				mxsString val = ips[i];
				if(val == null) {
					sb.append("null, ");
				} else {
					sb.append(val.value).append(", ");
				}
			}
		}
	}
	
}

package com.om.mxs.client.internal;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsNodeArray;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.resWorkPermit;

import java.io.IOException;
import java.util.logging.Logger;

import org.acplt.oncrpc.Helix;

/**
 * Class representing a work permit and its associated information (ip to connect to, session, etc.)
 */
public class WorkPermit {

	private static final Logger _logger = Logger.getLogger(WorkPermit.class.getName());

	/** Permit from the server */
	private final resWorkPermit _permit;
	/** Session to which this permit is associted */
	private final Session _session;
	/** Protocol used to match the appropriate IP */
	private final int _protocol;
	
	/**
	 * Constructor of a work permit
	 * 
	 * @param session 
	 * @param permit 
	 * @param protocol 
	 */
	public WorkPermit(Session session, resWorkPermit permit, int protocol) {
		_permit = permit;
		_session = session;
		_protocol = protocol;
	}

	/**
	 * Getter for work permit
	 * 
	 * @return 	the permit
	 */
	public resWorkPermit get_permit() {
		return _permit;
	}

	/**
	 * Getter for session
	 * 
	 * @return the session
	 */
	public Session get_session() {
		return _session;
	}

	/**
	 * Getter for protocol
	 * 
	 * @return protocol
	 */
	public int get_protocol() {
		return _protocol;
	}
	
	/**
	 * Build 'cookie' for authentication
	 * 
	 * @return server cookie followed by the Helix encryption of (server cookie + password)
	 */
	public mxsBytes authenticate() {
		//get all the bytes we need to perform the dynamic password salting
    	byte[] source = _permit.cookie.value;
    	byte[] authSecret = _session.getPasswordAsBytes();
    	//resulting cookie: server issued cookie + 16 bytes of Helix output
    	byte[] result = new byte[source.length + 16];
    	System.arraycopy(source, 0, result, 0, source.length);//copy server issued cookie at the start
    	
    	//build the challenge: server cookie followed by the password bytes
    	byte[] challenge = new byte[source.length + authSecret.length];
    	System.arraycopy(source, 0, challenge, 0, source.length);//copy server issued bytes at the start of the packet
    	System.arraycopy(authSecret, 0, challenge, source.length, authSecret.length);//copy the password bytes
    	
    	//encrypt the challenge
    	Helix alg = new Helix();
    	alg.initDefault();
    	// The output is written from offset source.length, so the cookie copied at the start of
    	// result is kept.
    	alg.encrypt(challenge, 0, challenge.length, null, 0, result, source.length);//output is written after the server cookie

		return new mxsBytes(result);
	}

	/**
	 * Create a new workPermit (same as this one) with the passed resWorkPermit as main object
	 * 
	 * @param permit	permit to be attached
	 * @return	cloned (except for resWorkPermit) work permit
	 */
	public WorkPermit cloneWith(resWorkPermit permit) {
		// The clone shares this permit's session and protocol; only the server permit is replaced.
		return new WorkPermit(get_session(), permit, get_protocol());
	}
	
	/**
	 * Convert this work permit for a worker, i.e. keep cookie and error from this work permit, 
	 * but replace nodes array with the given IP addresses
	 * 
	 * @param ips IP addresses
	 * @return modified work permit, usable only for the worker
	 */
	public resWorkPermit convertWorkPermitForWorker(String[] ips) {
		//take value from this work permit (as a Worker consumes it)
		resWorkPermit wp_old = get_permit();
		//rebuild work permit but with the worker's IP addresses only
		resWorkPermit wp_new = new resWorkPermit();
		// The cookie and error objects are shared by reference with this permit, not copied.
		wp_new.cookie = wp_old.cookie;
		wp_new.error = wp_old.error;
		
		// Null IPs give an empty node array instead of a failure, so getTargetIPs on a permit
		// built from it throws the empty-list error.
		if (ips == null) {
			_logger.warning("IPs are null, could not convert work permit: " + this);
			ips = new String[0];
		}
		mxsString[] mxs = new mxsString[ips.length];
		for (int i = 0; i < ips.length; i++) {
			mxs[i] = new mxsString(ips[i]);
		}
		
		wp_new.nodeArray = new mxsNodeArray(mxs);
		return wp_new;
	}

	/**
	 * Get target IPs as mxsString[]
	 * 
	 * @return IPs
	 * 
	 * @throws IOException	on invalid work permits
	 */
	public mxsString[] getTargetIPs() throws IOException {
		// Checks run in order: null permit, null array, empty array. A successful return always
		// holds at least one address.
		resWorkPermit rwp = get_permit();
		if(rwp == null) {
			throw new IOException("WorkPermit details NULL");
		}
		
		if((rwp.nodeArray == null) || (rwp.nodeArray.value == null)) {
			throw new IOException("Invalid node array in work permit, array: " + rwp.nodeArray);
		}
		
		if(rwp.nodeArray.value.length == 0) {
			throw new IOException("No IP address(es) in work permit");
		}
		
		// This returns the permit's own array, not a copy.
		return rwp.nodeArray.value;
	}

	
	@Override
	public String toString() {
		return super.toString() + ":[_permit=" + _permit + ", _session=" + _session + ", _protocol=" + _protocol + "]";
	}
}

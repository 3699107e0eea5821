package com.om.mxs.client.internal;

import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.utils.RpcUtils;
import com.om.mxs.util.OID;

/**
 * Session representation of the underlying connection to a cluster
 */
public class Session {

	/** Id of the cluster */	
	private final OID _clusterId;
	/** Vault name */
	private mxsString _vault;
	/** User name */
	private mxsString _user;
	/** Password (as string) */
	private mxsString _password;
	/** Password (as bytes) */
	private byte[] _passwordAsBytes;
	/** Protocol used */
	private final String _protocolName;
	/** Int value of the protocol */
	private final int _protocolType;

	/**
	 * Create a session; missing values are replaced by defaults
	 * 
	 * @param clusterId 		Cluster ID
	 * @param vault			vault name
	 * @param user			user name
	 * @param password		password
	 * @param protocolName	Protocol used
	 */
	public Session(OID clusterId, String vault, String user, String password, String protocolName) {
		
		if (clusterId == null) {
			clusterId = new OID();
		}
		
		mxsString v;
		if((vault == null) || vault.length() == 0) { 
			v = new mxsString("test-vault");
		} else { 
			v = new mxsString(vault);
		}
		
		mxsString u;
		if((user == null) || user.length() == 0) { 
			u = new mxsString("test-user"); 
		} else { 
			u = new mxsString(user);
		}
		
		mxsString p;
		if((password == null) || password.length() == 0) { 
			p = new mxsString("pass0");
		} else { 
			p = new mxsString(password);
		}
		
		setData(v, u, p);
		_clusterId = clusterId;
		_protocolName = protocolName;
		_protocolType = RpcUtils.getTcpTypeForProtoName(_protocolName);
	}

	/**
	 * Create a session from already encoded values
	 * 
	 * @param clusterId 		Cluster ID
	 * @param vault			vault name
	 * @param user			user name
	 * @param password		password
	 * @param protocolName	Protocol used
	 */
	public Session(OID clusterId, mxsString vault, mxsString user , mxsString password, String protocolName) {
		setData(vault, user, password);
		_clusterId = clusterId;
		_protocolName = protocolName;
		_protocolType = RpcUtils.getTcpTypeForProtoName(_protocolName);
	}

	/**
	 * Setter for all auth data
	 * 
	 * @param vault	Vault name
	 * @param user	User name
	 * @param password	Password
	 */
	private void setData(mxsString vault, mxsString user, mxsString password) {
		_vault = vault;
		_user = user;
		_password = password;
		
		if(password != null && password.value != null) { 
			_passwordAsBytes = _password.value.getBytes();
		} else {
			_passwordAsBytes = new byte[0];
		}
	}
	
	/**
	 * Get vault
	 * 
	 * @return the vault
	 */
	public mxsString get_vault() {
		return _vault;
	}

	/**
	 * Get user
	 * 
	 * @return the user
	 */
	public mxsString get_user() {
		return _user;
	}

	/**
	 * Get password
	 * @return the password
	 */
	public mxsString get_password() {
		return _password;
	}
	
	/**
	 * Get password as bytes
	 * @return password
	 */
	public byte[] getPasswordAsBytes() {
		return _passwordAsBytes;
	}

	/**
	 * Get clusterId
	 * 
	 * @return the clusterId
	 */
	public OID get_clusterId() {
		return _clusterId;
	}
		
	/**
	 * Get cluster Id as string
	 * 
	 * @return cluster id as string
	 */
	public String getClusterIdAsString() {
		return _clusterId.toString();
	}

	/**
	 * Get integer representation of the protocol used for this session
	 * 
	 * @return protocol type
	 */
	public int getProtocolType() {
		return _protocolType;
	}
	
	@Override
	public String toString() {
		String vS = (_vault == null) ? null : _vault.value;
		String uS = (_user == null) ? null : _user.value;
		return super.toString() + ":[_clusterId=" + _clusterId + ", _vault=" + vS + ", _user=" + uS + "]";
	}
}
